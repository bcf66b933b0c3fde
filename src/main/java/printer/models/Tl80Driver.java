/*
 * Driver for a model with a 608-wide page at resolution 204 that overrides align and cut. Both cut
 * types write the three PrinterCommands defaults and then a cut array, and they differ only in
 * that last array. align chooses between two arrays by index.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;

public class Tl80Driver extends BasePrinter {

    public static final int[] modelIds = new int[]{0xAC, 0x251};
    /**
     * This cut array has seven values. Like every array here, it is converted by ByteUtils.toBytes
     * on each call rather than stored as bytes.
     */
    public static final int[] cutFullCommand = new int[]{0x1C, 0xC0, 0xAA, 0x0F, 0xEE, 0x0B, 0x34};
    public static final int[] partialCutCommand = new int[]{0x1B, 0x6D};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    public Tl80Driver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom TL80";
        this.pageWidth = 608;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // 0 writes alignPrintCommand and 1 writes alignCutCommand. Any other value throws
        // CustomException built from 2L and writes nothing.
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
        // Both supported types send the same three defaults first. Only the final array differs,
        // so changing the default sequence affects both cut kinds.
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
