/*
 * Configures BasePrinter for one model (pageWidth 448, resolution 204, RLE rendering) and
 * overrides align and cut. Both cut types are supported, each writing the three default mode, size
 * and spacing commands and then a type-specific array, while align writes its two bytes alone.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Tl60Printer extends BasePrinter {

    public static final int[] modelIds = new int[]{0xad, 0x250};

    /**
     * cutCommand has three bytes and partialCutCommand has two, so the two cut types end with
     * sequences of different lengths.
     */
    public static final int[] cutCommand = new int[]{0x1c, 0xc0, 0x34};
    public static final int[] partialCutCommand = new int[]{0x1b, 'm'};
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf6};
    public static final int[] alignCutCommand = new int[]{0x1d, 0xf8 };

    public Tl60Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom TL60";
        pageWidth = 448;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * 0 selects alignPrintCommand and 1 selects alignCutCommand. Other values throw code 2 with
     * nothing written.
     */
    @Override
    public void align(int align) throws CustomException {
        switch (align) {
            case 0:
                channel.write(ByteUtils.toBytes(alignPrintCommand));
                return;
            case 1:
                channel.write(ByteUtils.toBytes(alignCutCommand));
                return;
        }
        throw new CustomException(2L);
    }

    /**
     * Types 0 and 1 share the reset writes and differ only in the last array sent. Any other type
     * throws code 2 before anything is written.
     */
    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutCommand));
                return;
            case 1:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(partialCutCommand));
                return;
        }
        throw new CustomException(2L);
    }

}
