/*
 * Adapts BasePrinter to one model: the constructor sets page and rendering fields and loads
 * features, and each override maps an integer selector to fixed bytes written to channel. Cut,
 * eject and timed eject first write the default mode, size and spacing commands from
 * PrinterCommands, while align and present write their bytes alone. Unknown selectors throw
 * CustomException code 2, and a retract request throws ERR_UNSUPPORTEDFUNCTION.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import codepage.CharFontSpec;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Modus3xPrinter extends BasePrinter {

    public static final int[] modelIds = new int[]{0x286};

    /**
     * getCharFontSpec scans these entries in order and returns the first one whose fontId matches.
     */
    public static CharFontSpec[] modeTable = new CharFontSpec[]{
            new CharFontSpec(18, 24, 24, 24, 18, 46, 11, 5, 0),
            new CharFontSpec(13, 24, 24, 24, 13, 46, 15, 6, 1),
            new CharFontSpec(10, 24, 24, 24, 10, 46, 20, 7, 2)
    };

    public static final int[] fullCutCommand = new int[]{0x1B, 0x69};
    public static final int[] partialCutCommand = new int[]{0x1B, 0x6D};
    public static final int[] alignPrintCommand = new int[]{0x1d, 0xf6};
    public static final int[] alignCutCommand = new int[]{0x1d, 0xf8};
    public static final int[] ejectCommand = new int[]{0x1c, 'P', 0x00, 0x00};
    /**
     * Used only by ejectWithTimeout, which appends one seconds byte to it. ejectCommand and
     * presentCommand have four entries, while this one has three.
     */
    public static final int[] ejectPrefix = new int[]{0x1c, 'P', 0x01};
    public static final int[] presentCommand = new int[]{0x1c, 'P', 0x01, 0x00};

    /**
     * Returns null when no entry's fontId equals the argument, so callers must check for null.
     */
    @Override
    public CharFontSpec getCharFontSpec(int fontId) {
        for (int i = 0; i < modeTable.length; i++) {
            CharFontSpec mode = modeTable[i];
            if (mode.fontId == fontId)
                return mode;
        }
        return null;
    }


    public Modus3xPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "MODUS3X";
        pageWidth = 640;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        widthSupported = true;
        nativeFontsEnabled = true;
        codePageHint = true;
        loadPrinterFeatures();
        // loadPrinterFeatures runs while pageWidth is still 640. pageWidth is then replaced by
        // what getPrintWidth returns for 640, so these two steps must stay in this order.
        pageWidth = getPrintWidth(pageWidth);
    }

    /**
     * 0 sends alignPrintCommand and 1 sends alignCutCommand. Any other value throws code 2 and
     * writes nothing.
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
     * Both types write the same three reset commands and differ only in the last array. Any other
     * type throws code 2 before anything is written.
     */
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

    /**
     * Type 0 resets mode, size and spacing, then writes ejectCommand. Type 1 and any other value
     * throw before anything is written.
     */
    @Override
    public void eject(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(ejectCommand));
                return;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
        }
        throw new CustomException(2L);
    }

    @Override
    public void ejectWithTimeout(int type, int timeoutMsecs) throws CustomException {
        // Timeouts under one second, including zero and negative values, fall back to eject, so no
        // seconds byte is sent.
        if (timeoutMsecs < 1000) {
            eject(type);
            return;
        }
        // Integer division drops the remainder, so 2500 ms gives 2.
        int timeoutSecs = timeoutMsecs / 1000;
        // The seconds value must fit the single byte appended below, so 256000 ms and up throws
        // code 2 whatever the type, because this check comes before the switch.
        if (timeoutSecs > 255)
            throw new CustomException(2L);
        switch (type) {
            case 0:
                // For 5000 ms the final write is ejectPrefix followed by the byte 5.
                CommandBuilder buffer = new CommandBuilder();
                buffer.append(ejectPrefix);
                buffer.appendByte(timeoutSecs);
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(buffer.toByteArray());
                return;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
        }
        throw new CustomException(2L);
    }

    /**
     * Writes presentCommand for any presentType, with no reset commands before it.
     */
    @Override
    public void present(int presentType) throws CustomException {
        channel.write(ByteUtils.toBytes(presentCommand));
    }

}
