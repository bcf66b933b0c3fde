/*
 * Describes the Flex-TT model: 960 wide at resolution 300, undithered, FE_RLE compression. align
 * sends one of two fixed commands, and cut supports only a full cut preceded by three mode resets.
 * Partial cut is refused with ERR_UNSUPPORTEDFUNCTION. Any other bad value throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * FLEX-TT
 */
public class FlexTtPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 583 };

    public FlexTtPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom Flex-TT";
        this.pageWidth = 960;
        this.resolution = 300;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * The octal escapes give 29, 86, 1. GlpFlexPrinter sends the same three values after a leading
     * 10.
     */
    public static final int[] cutSequence = new int[] { '\035', 'V', '\001' };

    /**
     * Both align commands start with 29 and differ only in their second value: 246 for print, 248
     * for cut.
     */
    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    /**
     * Accepts only 0 (print) and 1 (cut). Any other value throws code 2 before anything is
     * written.
     */
    @Override
    public void align(int align) throws CustomException {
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
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                // A distinct error code and message, so a caller can tell an unsupported partial
                // cut from an out-of-range type, which hits the code 2 default below.
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
