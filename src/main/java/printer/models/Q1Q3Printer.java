/*
 * Configures BasePrinter for one model and overrides align, cut and openCashDrawer. Cut writes the
 * three default mode, size and spacing commands before a nine-byte sequence, while align writes
 * its two bytes alone. openCashDrawer validates the pulse times and the pin, then writes a prefix
 * and two halved time bytes in one call. Bad selectors throw CustomException code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Q1Q3Printer extends BasePrinter {

    public static final int[] modelIds = new int[]{0x8e};

    /**
     * The two cut arrays differ only in their sixth entry; the three leading equal bytes and the
     * three trailing bytes are shared.
     */
    public static final int[] cutCommand = new int[]{0x0a, 0x0a, 0x0a, 0x1c, 0xc0, 0x31, 0x1c, 0xc0, 0x30};
    public static final int[] partialCutCommand = new int[]{0x0a, 0x0a, 0x0a, 0x1c, 0xc0, 0x32, 0x1c, 0xc0, 0x30};
    /**
     * Both align arrays hold the same bytes, so align 0 and align 1 write identical data.
     */
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf8};
    public static final int[] alignCutCommand = new int[]{0x1d, 0xf8};
    public static final int[] cashDrawerPin0Command = new int[]{0x1b, 'p', 0x00 };
    public static final int[] cashDrawerPin1Command = new int[]{0x1b, 'p', 0x01};

    /**
     * printerType is the model id, passed to super as in the other models.
     */
    public Q1Q3Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom Q1/Q3";
        pageWidth = 576;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * 0 and 1 are the only accepted values, and anything else throws code 2 with nothing written.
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
     * Types 0 and 1 repeat the same reset writes and differ only in the array sent last. Any other
     * value throws code 2 before anything is written.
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

    @Override
    public void openCashDrawer(int pinNumber, int onTime, int offTime) throws CustomException {
        // 510 is the largest time whose half fits one byte (255), and both times are checked
        // before the pin.
        if (onTime > 510 || onTime < 0)
            throw new CustomException(2L);
        if (offTime > 510 || offTime < 0)
            throw new CustomException(2L);
        CommandBuilder buffer = new CommandBuilder();
        switch(pinNumber) {
            case 0:
                buffer.append(cashDrawerPin0Command);
                break;
            case 1:
                buffer.append(cashDrawerPin1Command);
                break;
            default:
                throw new CustomException(2L);
        }
        // The right shift halves and truncates, so onTime 300 and offTime 101 become bytes 150 and
        // 50.
        buffer.appendByte(onTime >> 1);
        buffer.appendByte(offTime >> 1);
        channel.write(buffer.toByteArray());
    }
}
