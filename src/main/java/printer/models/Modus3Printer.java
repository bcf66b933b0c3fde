/*
 * Writes one printer model's alignment, cut, eject and present commands to the inherited channel
 * as fixed byte tables, with ejectWithTimeout adding a computed count byte. Cut and eject send the
 * three PrinterCommands reset sequences ahead of their own bytes, while align and present write
 * their table alone. Eject type 1 is refused as unsupported by both eject and ejectWithTimeout,
 * and timeouts under 1000 are handed to eject. Arguments are checked before writes, so refused
 * calls send nothing.
 */
package printer.models;

import it.custom.printer.api.android.CustomException;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import printer.image.ImagePrinter;

public class Modus3Printer extends BasePrinter {
    public static final int[] modelIds = { 0x267, 0x265, 0x25b };

    public static final int[] cutCommand = { 0x1b, 0x69 };

    /**
     * Differs from cutCommand only in its second byte; cut type 1 sends it.
     */
    public static final int[] cutAltCommand = { 0x1b, 0x6d };

    public static final int[] alignLeftCommand = { 0x1d, 0xf6 };

    public static final int[] alignRightCommand = { 0x1d, 0xf8 };

    /**
     * Four fixed bytes for eject type 0, sent when no timeout count applies.
     */
    public static final int[] ejectCommand = { 0x1c, 0x50, 0x00, 0x00 };

    /**
     * Three-byte prefix; ejectWithTimeout appends the count byte as the fourth.
     */
    public static final int[] ejectTimedCommand = { 0x1c, 0x50, 0x01 };

    /**
     * Equals ejectTimedCommand followed by a zero byte.
     */
    public static final int[] presentCommand = { 0x1c, 0x50, 0x01, 0x00 };

    public Modus3Printer(int printerType, PrinterConnection connection) {
        super(printerType, connection);

        printerName = "Modus 3";
        pageWidth = 640;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        // Called after all field assignments, so it runs with every value above already set.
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
                // Alignments other than 0 and 1 throw code 2 without a write.
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                // The three resets precede the cut table on both cut types.
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutCommand));

                break;
            case 1:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutAltCommand));

                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int type) throws CustomException {
        switch (type) {
            case 0:
                // Written before ejectCommand; type 1 throws before reaching any write.
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(ejectCommand));

                break;
            case 1:
                // Type 1 is refused as unsupported, while other unknown types get code 2.
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void ejectWithTimeout(int type, int timeoutMS) throws CustomException {
        // Any timeout under 1000, zero and negatives included, goes through eject instead, so type
        // is still validated there; 999 behaves exactly like eject(type).
        if (timeoutMS < 1000) {
            eject(type);
        } else {
            // Integer division truncates: 2500 becomes 2 and 1999 becomes 1.
            timeoutMS /= 1000;

            // Accepted timeouts therefore run from 1000 to 255999; 256000 gives 256 and fails with
            // code 2 before the type is even checked.
            if (timeoutMS > 255) {
                throw new CustomException(2L);
            }

            switch (type) {
                case 0:
                    CommandBuilder cb = new CommandBuilder();

                    cb.append(ejectTimedCommand);
                    // Count byte after the prefix, so 3000 sends the prefix followed by 3.
                    cb.appendByte(timeoutMS);

                    // Resets precede the timed command here just as in eject.
                    channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                    channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                    channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                    channel.write(cb.toByteArray());

                    break;
                case 1:
                    // Same rejection as in eject, so type 1 fails identically with or without a
                    // timeout.
                    throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
                default:
                    throw new CustomException(2L);
            }
        }
    }

    @Override
    public void present(int timeoutMS) throws CustomException {
        // Writes only the fixed four-byte table, with no reset sequences before it.
        channel.write(ByteUtils.toBytes(presentCommand));
    }
}
