/*
 * Configures BasePrinter for one model with pageWidth 576, resolution 204 and RLE rendering, and
 * overrides align and cut to write fixed byte arrays to channel. Only the zero selector of each
 * method writes anything: cut 1 reports an unsupported function, and other values throw code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class My3Printer extends BasePrinter {

    public static final int[] modelIds = new int[]{0xa1, 0x20b};

    /**
     * Three repeats of one byte, which are all that cut type 0 sends after the resets.
     */
    public static final int[] cutCommand = new int[]{0x0a, 0x0a, 0x0a};
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf6};

    public My3Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom MY3";
        pageWidth = 576;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * Only 0 is accepted and sends alignPrintCommand. Any other value, including 1, throws code 2.
     */
    @Override
    public void align(int align) throws CustomException {
        if (align == 0) {
            channel.write(ByteUtils.toBytes(alignPrintCommand));
            return;
        }
        throw new CustomException(2L);
    }

    /**
     * Type 0 writes the three PrinterCommands defaults for mode, size and spacing, then
     * cutCommand. Type 1 throws ERR_UNSUPPORTEDFUNCTION and any other value throws code 2, in both
     * cases with nothing written.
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
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
        }
        throw new CustomException(2L);
    }
}
