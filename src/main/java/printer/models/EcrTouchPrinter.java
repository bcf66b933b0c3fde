/*
 * Describes the ECR Touch model: 448 wide at resolution 204, undithered, FE_RLE compression,
 * shared by two model ids. Both cut types are supported. Each sends the same three mode resets and
 * then its own sequence, so the two branches differ only in the last write. Any type other than 0
 * or 1 throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * ECR-TOUCH
 */
public class EcrTouchPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 521, 528 };

    public EcrTouchPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom ECR Touch";
        this.pageWidth = 448;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * '\033' is octal for 27 and 'i' is 105, so a full cut ends with 10, 27, 105.
     */
    public static final int[] cutSequence = new int[] { 10, '\033', 'i' };
    /**
     * Has the same 27 but no leading 10, and ends in 'm' (109) instead of 'i'.
     */
    public static final int[] partialCutSequence = new int[] { '\033', 'm' };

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
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // Only the final sequence differs from the type 0 branch.
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }
}
