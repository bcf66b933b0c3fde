/*
 * Describes the KPM150H/B202H model: a fixed 416 width at resolution 204, dithered rendering,
 * FE_RLE compression. align writes one of two fixed commands. cut sends three mode resets and a
 * fixed sequence for type 0, refuses type 1 as unsupported, and throws code 2 otherwise.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * KPM150H/B202H
 */
public class KpmH150BPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 515 };

    public KpmH150BPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom KPM150H/B202H";
        this.pageWidth = 416;
        this.resolution = 204;
        // Dithered like Kpm180Printer and Kpm302Printer, but with fixed geometry instead of a
        // resolution chosen from features.
        this.dithered = true;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * Identical to the Kpm180Printer and Kpm302Printer cut sequences: 28, 192, '1', 28, 192, '0'.
     */
    public static final int[] cutSequence = new int[] { 28, 192, '1', 28, 192, '0' };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // 0 writes alignPrintCommand and 1 writes alignCutCommand; any other value throws code 2.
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

                // Follows the three mode resets, so the cut is the last of four writes.
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
