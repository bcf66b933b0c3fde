/*
 * Describes the Genius model, shared by two model ids: 576 wide at resolution 204, undithered,
 * FE_RLE compression. align writes one two-value command for print or cut alignment. cut supports
 * both full and partial cuts, each sending three mode resets and then a model sequence.
 * Out-of-range values in either method throw code 2 without writing.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * GENIUS
 */
public class GeniusPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 599, 612 };

    public GeniusPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom Genius";
        this.pageWidth = 576;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * These values match FusionPrinter's sequences exactly: four 10s, 27, then 'i' (105) for full
     * or 'm' (109) for partial.
     */
    public static final int[] cutSequence = new int[] { 10, 10, 10, 10, '\033', 'i' };
    public static final int[] partialCutSequence = new int[] { 10, 10, 10, 10, '\033', 'm' };

    /**
     * '\035', '\366' and '\370' are octal char escapes for 29, 246 and 248. 246 and 248 are above
     * the signed byte maximum of 127.
     */
    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    /**
     * Only 0 (print) and 1 (cut) are accepted. Anything else throws code 2.
     */
    @Override
    public void align(int align) throws CustomException {
        // Each accepted value produces a single write with no mode resets before it, unlike cut.
        switch (align) {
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
    public void cut(int type) throws CustomException {
        switch (type) {
            // Both cut branches share the three mode resets; only the final sequence written
            // differs.
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // The last element is 'm' (109) rather than cutSequence's 'i' (105).
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }
}
