/*
 * Configures BasePrinter for one model and overrides align, cut, eject and present, each writing
 * fixed byte arrays to channel. Only cut prefixes its bytes with the three default mode, size and
 * spacing commands; eject and present write their four bytes directly. Retract requests and
 * unknown selectors throw without writing.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Tg2460hEjPrinter extends BasePrinter {

    public static final int[] modelIds = new int[]{0x253};

    public static final int[] cutCommand = new int[]{0x1c, 0xc0, 0x34};
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf6};
    public static final int[] alignCutCommand = new int[]{0x1d, 0xf8};
    /**
     * ejectCommand and presentCommand differ only in their third byte.
     */
    public static final int[] ejectCommand = new int[]{0x1c, 'P', 0x00, 0x00};
    public static final int[] presentCommand = new int[]{0x1c, 'P', 0x01, 0x00};

    public Tg2460hEjPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom TG2460H-EJ";
        pageWidth = 448;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * 0 writes alignPrintCommand and 1 writes alignCutCommand. Any other value throws code 2
     * without writing.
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
     * Type 0 writes the resets and then cutCommand. Type 1 throws ERR_UNSUPPORTEDFUNCTION and
     * other values throw code 2.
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

    /**
     * Type 0 writes ejectCommand with no reset commands before it. Type 1 throws
     * ERR_UNSUPPORTEDFUNCTION and other values throw code 2, and neither of these writes anything.
     */
    @Override
    public void eject(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(ejectCommand));
                return;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
        }
        throw new CustomException(2L);
    }

    /**
     * Writes presentCommand for every presentType value, with no validation and no reset first.
     */
    @Override
    public void present(int presentType) throws CustomException {
        channel.write(ByteUtils.toBytes(presentCommand));
    }
}
