/*
 * Driver for a model with a 384-wide page at resolution 204 that overrides only cut. Both cut
 * types write the three PrinterCommands defaults and then their own cut array, and any other type
 * throws CustomException built from 2L.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;

public class Vkp558Driver extends BasePrinter {

    public static final int[] modelIds = new int[]{0x297};
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69};
    /**
     * Used only by cut type 1, as the last of its four writes.
     */
    public static final int[] partialCutCommand = new int[]{0x1B, 0x6D};

    public Vkp558Driver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom VKP558";
        this.pageWidth = 384;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        // The two cases differ only in the final array. The shared reset sequence is written out
        // in each case, so a change to it must be made in both.
        switch (cutType) {
            case 0: //Full Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutFullCommand));
                break;
            case 1: //Partial Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(partialCutCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

}
