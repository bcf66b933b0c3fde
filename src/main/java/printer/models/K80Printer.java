/*
 * Describes the K80 model: 640 wide at resolution 204, undithered, FE_RLE compression. align
 * writes one of two fixed commands. cut handles only type 0, sending three mode resets and then a
 * two-value cut sequence. Any other type, partial cut included, throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * K80
 */
public class K80Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 567 };

    public K80Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom K80";
        this.pageWidth = 640;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * The values 27, 105 are the same as the '\033', 'i' pair used by Kpm862Printer.
     */
    public static final int[] cutSequence = new int[] { 27, 105 };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    /**
     * 0 writes alignPrintCommand and 1 writes alignCutCommand. Any other value throws code 2.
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
        // There is no case 1, so a partial-cut request falls to the default and throws code 2. It
        // does not get the ERR_UNSUPPORTEDFUNCTION error that the other models return for it.
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }
}
