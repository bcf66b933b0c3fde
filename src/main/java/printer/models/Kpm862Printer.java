/*
 * Describes the KPM862 model: 640 wide at resolution 204, undithered, FE_RLE compression. align
 * writes one of two fixed commands. cut sends only the two-value cut sequence for type 0, refuses
 * type 1 as unsupported, and throws code 2 for anything else.
 */
package printer.models;

import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * KPM862
 */
public class Kpm862Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 578 };

    public Kpm862Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom KPM862";
        this.pageWidth = 640;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * 27, 105. These are the same values as K80Printer's cutSequence.
     */
    public static final int[] cutSequence = new int[] { '\033', 'i' };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // 0 and 1 each write one fixed command; other values throw code 2.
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
                // Unlike the other models, no mode resets come first. The cut is a single write of
                // cutSequence, which is why this file does not import PrinterCommands.
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
