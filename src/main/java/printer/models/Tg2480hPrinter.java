/*
 * Configures BasePrinter for one model with pageWidth 608 and RLE rendering. Align writes one of
 * two two-byte arrays on its own, while cut writes the three default mode, size and spacing
 * commands before a seven-byte cut sequence.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Tg2480hPrinter extends BasePrinter {

    public static final int[] modelIds = new int[]{0xa8, 0x244};

    /**
     * Sent in one write at the end of cut type 0. Its first two bytes and its last byte match the
     * three-byte cut arrays of the other models shown, with four extra bytes in between.
     */
    public static final int[] cutCommand = new int[]{0x1c, 0xc0, 0xaa, 0x0f, 0xee, 0x0b, 0x34};
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf6};
    public static final int[] alignCutCommand = new int[]{0x1d, 0xf8};

    public Tg2480hPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom TG2480H";
        pageWidth = 608;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * 0 sends alignPrintCommand and 1 sends alignCutCommand. Other values throw code 2 before
     * anything is written.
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
     * Type 1 throws ERR_UNSUPPORTEDFUNCTION and anything other than 0 or 1 throws code 2; in both
     * cases nothing is written.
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
