/*
 * Describes the GLP-Flex model: 640 wide at resolution 204, undithered, FE_RLE compression.
 * Besides align and a full-only cut, it overrides prepareForPrint to send a fixed three-value
 * sequence. Partial cut is refused as unsupported, and other bad arguments throw code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * GLP Flex
 */
public class GlpFlexPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 572 };

    public GlpFlexPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom GLP-Flex";
        this.pageWidth = 640;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * 10 followed by 29, 86, 1. These are the same values FlexTtPrinter's cutSequence writes, with
     * one extra value in front.
     */
    public static final int[] cutSequence = new int[] { 10, 29, 86, 1 };
    /**
     * 01 is an octal int literal equal to 1, so this sends 27, 61, 1.
     */
    public static final int[] peripheralSelectSequence = new int[] { 27, 61, 01 };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // 0 writes alignPrintCommand and 1 writes alignCutCommand; anything else throws code 2 and
        // writes nothing.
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
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void prepareForPrint() throws CustomException {
        channel.write(ByteUtils.toBytes(peripheralSelectSequence));
    }
}
