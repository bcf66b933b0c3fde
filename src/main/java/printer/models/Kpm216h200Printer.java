/*
 * Turns the overridden align, cut, eject and present calls into fixed byte tables for one printer
 * model and writes them to the inherited channel. The constructor fills the inherited page and
 * rendering fields, then calls loadPrinterFeatures. Cut, eject and present send the three
 * PrinterCommands reset sequences ahead of their own bytes, while align sends its table alone.
 * Each method checks its argument before writing, so a refused value throws CustomException and
 * nothing is sent.
 */
package printer.models;

import it.custom.printer.api.android.CustomException;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import printer.image.ImagePrinter;

/**
 * Only modelIds and the constructor values differ from the other KPM216H model classes; the
 * command tables are identical.
 */
public class Kpm216h200Printer extends BasePrinter {
    public static final int[] modelIds = { 0x58 };

    public static final int[] cutCommand = { 0x1b, 0x69 };

    public static final int[] ejectCommand = { 0x1d, 0x65, 0x05 };

    /**
     * Differs from ejectCommand only in its last byte; eject chooses between the two by type 0 or
     * 1.
     */
    public static final int[] ejectAltCommand = { 0x1d, 0x65, 0x02 };

    public static final int[] presentCommand = { 0x1d, 0x65, 0x03 };

    public static final int[] alignLeftCommand = { 0x1d, 0xf6 };

    public static final int[] alignRightCommand = { 0x1d, 0xf8 };

    public Kpm216h200Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);

        printerName = "Custom KPM216H 200dpi";
        pageWidth = 1600;
        resolution = 200;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        // Called after every assignment above, so loadPrinterFeatures runs with all of them
        // already set; a field moved below this line would not be.
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        switch (alignment) {
            case 0:
                channel.write(ByteUtils.toBytes(alignLeftCommand));

                break;
            case 1:
                channel.write(ByteUtils.toBytes(alignRightCommand));

                break;
            default:
                // Any other alignment, negatives included, gets code 2 with no bytes written.
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                // Separate writes in fixed order, so the cut table always reaches the channel
                // after the three resets.
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutCommand));

                break;
            case 1:
                // Type 1 is refused as unsupported rather than with the code 2 kept for unknown
                // types; neither path writes anything.
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(ejectCommand));

                break;
            case 1:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(ejectAltCommand));

                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void present(int time) throws CustomException {
        CommandBuilder cb = new CommandBuilder();

        // Needed because Java division truncates toward zero: time -5 would give 0 with remainder
        // -5, and the round-up below would send it as 1.
        if (time <= 0) {
            throw new CustomException(2L);
        }

        // Rounded up to units of 8
        int steps = time / 8;

        // Example: time 20 gives 2 with remainder 4, so 3 steps; time 16 stays at 2.
        if (time % 8 != 0) {
            steps++;
        }

        // The largest accepted time is 2040 (255 steps); 2041 rounds up to 256 and is refused with
        // code 2.
        if (steps <= 255) {
            cb.append(presentCommand);
            cb.appendByte(steps);

            channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
            channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
            channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

            channel.write(cb.toByteArray());
        } else {
            throw new CustomException(2L);
        }
    }
}
