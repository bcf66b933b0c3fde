/*
 * Configures BasePrinter for one model and overrides cut and openCashDrawer. Both cut types write
 * the three default mode, size and spacing commands and then a five-byte cut array. openCashDrawer
 * validates its times, picks a three-byte prefix by pin number and sends it with two halved time
 * bytes in a single write.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class P3Printer extends BasePrinter {

    public static final int[] modelIds = new int[]{0x260};

    /**
     * Both cut arrays start with the same four bytes and differ only in their last byte.
     */
    public static final int[] fullCutCommand = new int[]{0x0a, 0x0a, 0x0a, 0x1B, 0x69};
    public static final int[] partialCutCommand = new int[]{0x0a, 0x0a, 0x0a, 0x1B, 0x6D};
    public static final int[] cashDrawerPin0Command = new int[]{0x1b, 'p', 0x00};
    public static final int[] cashDrawerPin1Command = new int[]{0x1b, 'p', 0x01};

    public P3Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom P3";
        pageWidth = 608;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(fullCutCommand));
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
        // Both times must lie in the range 0 to 510, so that after the halving below each one fits
        // a single byte of 0 to 255. These checks run before the pin is checked.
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
        // The shift halves each time and drops any odd remainder, so onTime 201 and offTime 500
        // become bytes 100 and 250. The prefix and both bytes then go out in one write.
        buffer.appendByte(onTime >> 1);
        buffer.appendByte(offTime >> 1);
        channel.write(buffer.toByteArray());
    }
}
