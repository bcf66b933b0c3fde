/*
 * Converts alignment, cut and cash-drawer requests into fixed byte tables and writes them to the
 * inherited channel for one scanner-equipped model. The constructor sets the inherited page,
 * rendering, feature, scanner, void-width and barcode fields and then calls loadPrinterFeatures.
 * Both cut types write the three PrinterCommands reset sequences before their cut table.
 * openCashDrawer validates everything before building its single buffer, so refused calls leave
 * the channel untouched.
 */
package printer.models;

import it.custom.printer.api.android.CustomException;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import printer.image.ImagePrinter;

public class KubeScannerPrinter extends BasePrinter {
    public static final int[] modelIds = { 0x83, 0x200, 0x201, 0x21f, 0x25a, 0x25c };

    public static final int[] cutCommand = {
            0x0a, 0x0a, 0x0a, 0x0a, 0x1c, 0xc0, 0x31, 0x1c, 0xc0, 0x30 };

    /**
     * Differs from cutCommand only at index 6 (0x32 versus 0x31); cut type 1 writes this table.
     */
    public static final int[] cutAltCommand = {
            0x0a, 0x0a, 0x0a, 0x0a, 0x1c, 0xc0, 0x32, 0x1c, 0xc0, 0x30 };

    public static final int[] alignLeftCommand = {
            0x1d, 0xf6 };

    public static final int[] alignRightCommand = {
            0x1d, 0xf8 };

    public static final int[] drawerPinOneCommand = {
            0x1b, 0x70, 0x00 };

    public static final int[] drawerPinTwoCommand = {
            0x1b, 0x70, 0x01 };

    public KubeScannerPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);

        printerName = "Custom KUBE Scanner";
        pageWidth = 608;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        // These four assignments are what set this class apart from KubePrinter, which shares
        // pageWidth 608 and resolution 204.
        featuresSupported = true;
        scannerAvailable = true;
        voidWidth = 256;
        barcodeTypes = new int[] { -6, -9 };

        // Last in the constructor, so it runs after every assignment above.
        loadPrinterFeatures();
    }

    @Override
    public void align(int alignment) throws CustomException {
        switch (alignment) {
            case 0:
                channel.write(ByteUtils.toBytes(alignLeftCommand));

                break;
            case 1:
                channel.write(ByteUtils.toBytes(alignRightCommand));

                break;
            default:
                // Code 2 for any alignment other than 0 or 1, with nothing written.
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

                channel.write(ByteUtils.toBytes(cutCommand));

                break;
            case 1:
                // Type 1 sends the same three resets as type 0 and only swaps the final table.
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                channel.write(ByteUtils.toBytes(cutAltCommand));

                break;
            default:
                // Values outside 0 and 1 throw code 2 and write nothing.
                throw new CustomException(2L);
        }
    }

    @Override
    public void openCashDrawer(int pinNumber, int onTime, int offTime) throws CustomException {
        // Upper bound 510 keeps the halved value within 255; 511 and negatives throw code 2.
        if (onTime > 510 || onTime < 0) {
            throw new CustomException(2L);
        }

        // offTime gets the same 0..510 check, so either time alone can refuse the call.
        if (offTime > 510 || offTime < 0) {
            throw new CustomException(2L);
        }

        // Assembled only once both times are known to be in range.
        CommandBuilder cb = new CommandBuilder();

        // Pin 0 selects drawerPinOneCommand and 1 selects drawerPinTwoCommand; the two differ
        // only in their last byte.
        switch (pinNumber) {
            case 0:
                cb.append(drawerPinOneCommand);
                break;
            case 1:
                cb.append(drawerPinTwoCommand);
                break;
            default:
                // An unknown pin throws code 2 after the time checks, before anything is written.
                throw new CustomException(2L);
        }

        // Halving maps the accepted 0..510 range onto one byte: 510 sends 255, and odd values
        // round down, so 201 sends 100.
        cb.appendByte(onTime >> 1);
        // Second time byte, after onTime; times 0 and 510 send 0 and 255.
        cb.appendByte(offTime >> 1);

        channel.write(cb.toByteArray());
    }
}
