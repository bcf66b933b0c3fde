/*
 * Driver for a model with a 640-wide page at resolution 204 that overrides align and cut.
 * featuresSupported is set to false before loadPrinterFeatures runs. Full cut sends the three
 * PrinterCommands defaults and then cutFullCommand, and partial cut throws
 * ERR_UNSUPPORTEDFUNCTION.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;

public class Vk80Driver extends BasePrinter {

    public static final int[] modelIds = new int[]{0xB9};
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    public Vk80Driver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom VK80";
        // Cleared before loadPrinterFeatures is called, so that call already sees the value false.
        this.featuresSupported = false;
        this.pageWidth = 640;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // 0 maps to alignPrintCommand and 1 to alignCutCommand. Other values throw CustomException
        // built from 2L and write nothing.
        switch (where) {
            case 0:
                channel.write(ByteUtils.toBytes(alignPrintCommand));
                break;
            case 1:
                channel.write(ByteUtils.toBytes(alignCutCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // Only type 0 reaches the channel, with the defaults first and cutFullCommand last.
        switch (cutType) {
            case 0: //Full Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutFullCommand));
                break;
            case 1: //Partial Cut
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
