/*
 * Describes the KM216HC model at resolution 300: 2368 wide, undithered, FE_RLE compression, shared
 * by two model ids. Apart from page width and resolution, its align, cut and eject methods write
 * the same values as Km216hc200Printer. Type 0 sends three mode resets plus a fixed sequence, type
 * 1 is refused as unsupported, and anything else throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * KM216HC 300dpi
 */
public class Km216hc300Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 171, 534 };

    public Km216hc300Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom KM216HC 300dpi";
        this.pageWidth = 2368;
        this.resolution = 300;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * This is the only cut sequence here: 27, 105, sent by cut's type 0 branch.
     */
    public static final int[] partialCutSequence = new int[] { '\033', 'i' };

    /**
     * The second value picks print (246) or cut (248) alignment.
     */
    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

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
                // Type 0 writes partialCutSequence after the resets; type 1 is refused below.
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * 29, 101, 5. These are the same values as in Km216hc200Printer.
     */
    public static final int[] ejectSequence = new int[] { 29, 101, 5 };

    @Override
    public void eject(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(ejectSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
