/*
 * Describes the KPM302/TK302 model. After the first feature load, the high-resolution flag picks
 * the page width and resolution. Rendering is dithered with FE_RLE compression. align writes one
 * of two fixed commands. cut sends three mode resets and a fixed sequence for type 0, refuses type
 * 1 as unsupported, and throws code 2 for anything else.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;
import logging.Logger;

/**
 * KPM302/TK302
 */
public class Kpm302Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 117 };

    public Kpm302Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        featuresSupported = true;

        // Has to run before the branch below, which reads features.
        loadPrinterFeatures();

        // High resolution gives 960 wide at 300, slightly narrower than Kpm180Printer's 976.
        // Otherwise 640 wide at 204 is used.
        if (features.highResolution) {
            pageWidth = 960;
            resolution = 300;

            Logger.printLog("300 dpi printer version");
        } else {
            pageWidth = 640;
            resolution = 204;

            Logger.printLog("200 dpi printer version");
        }

        // Assigned only after the resolution has been chosen.
        this.printerName = "Custom KPM302/TK302";
        this.dithered = true;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * Same values as Kpm180Printer: 28, 192, 49, 28, 192, 48.
     */
    public static final int[] cutSequence = new int[] { 28, 192, '1', 28, 192, '0' };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // Only 0 and 1 are valid; any other value throws code 2 and nothing is written.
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

                // Written after the three mode resets.
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }
}
