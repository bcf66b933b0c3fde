/*
 * Describes the KM216HC model at resolution 200: 1600 wide, undithered, FE_RLE compression, shared
 * by two model ids. align writes a fixed command. cut and eject each accept only type 0, which
 * sends three mode resets and then one fixed sequence. Type 1 is refused as unsupported, and any
 * other value throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * KM216HC 200dpi
 */
public class Km216hc200Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 170, 533 };

    public Km216hc200Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom KM216HC 200dpi";
        this.pageWidth = 1600;
        this.resolution = 200;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * This is the only cut sequence in the class. cut's type 0 branch writes it, as 27, 105.
     */
    public static final int[] partialCutSequence = new int[] { '\033', 'i' };

    /**
     * Both commands start with 29 and differ only in the second value, 246 or 248.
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
                // Type 0 sends partialCutSequence after the resets; type 1 is refused below.
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * 29, 101, 5. Km216hc300Printer and Kpm180Printer define the same values.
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
