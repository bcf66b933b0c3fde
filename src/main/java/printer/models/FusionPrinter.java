/*
 * Describes the FUSION model: 640 wide at resolution 204, undithered, FE_RLE compression. cut
 * supports both a full cut (type 0) and a partial cut (type 1). Each branch writes the same three
 * mode resets, then its own sequence. Any other type throws code 2 before anything is written.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * FUSION
 */
public class FusionPrinter extends BasePrinter {
    public static final int[] modelIds = new int[] { 569 };

    public FusionPrinter(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom FUSION";
        this.pageWidth = 640;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * Both sequences start with four 10s and then 27 ('\033'). They differ only in the last value:
     * 'i' (105) here, 'm' (109) in partialCutSequence.
     */
    public static final int[] cutSequence = new int[] { 10, 10, 10, 10, '\033', 'i' };
    public static final int[] partialCutSequence = new int[] { 10, 10, 10, 10, '\033', 'm' };

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // The cut bytes follow the resets, so the mode commands reach the channel before
                // the cut.
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }

}
