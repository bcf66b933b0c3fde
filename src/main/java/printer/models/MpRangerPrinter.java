/*
 * Gives one printer model an alignment that accepts only position 0 and a cut that accepts only
 * type 0, each writing a fixed table to the inherited channel. The constructor also sets the
 * device-info and battery flags to true before loadPrinterFeatures runs.
 */
package printer.models;

import it.custom.printer.api.android.CustomException;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

public class MpRangerPrinter extends BasePrinter {
    public static final int[] modelIds = { 0x269 };

    /**
     * Two-byte table that cut type 0 writes after the three resets.
     */
    public static final int[] cutCommand = { 0x0a, 0x0a };

    public static final int[] alignLeftCommand = {
            0x1d, 0xf6 };

    public MpRangerPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);

        printerName = "Custom MP Ranger";
        pageWidth = 576;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        // Set before loadPrinterFeatures, like the other fields above.
        deviceInfoSupported = true;
        batterySupported = true;

        // Runs last, after every assignment above.
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        // Only alignment 0 is accepted; 1, which other models map to the cut position, is refused
        // with code 2.
        switch (alignment) {
            case 0:
                channel.write(ByteUtils.toBytes(alignLeftCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                // The three resets are written before cutCommand, each as a separate write.
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutCommand));
                break;
            case 1:
                // Type 1 is refused as unsupported before any write.
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                // Any type besides 0 and 1 throws code 2, with nothing sent.
                throw new CustomException(2L);
        }
    }
}
