/*
 * Sets up BasePrinter for one model (pageWidth 384, resolution 204, RLE rendering) and overrides
 * only cut, which sends the three default mode, size and spacing commands before the five-byte
 * cutCommand.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class Tg02hPrinter extends BasePrinter {

    public static final int[] modelIds = new int[]{0x86, 0x217};

    public static final int[] cutCommand = new int[]{0x1b, 0x28, 0x76, 0xa0, 0};

    public Tg02hPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom TG02H";
        pageWidth = 384;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    /**
     * Only type 0 writes anything. Type 1 throws ERR_UNSUPPORTEDFUNCTION and other values throw
     * code 2, in both cases before any write.
     */
    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutCommand));
                return;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
        }
        throw new CustomException(2L);
    }
}
