/*
 * Describes the KPM180H/TK180 model. Page width and resolution are chosen at construction from the
 * loaded features instead of being fixed. Rendering is dithered with FE_RLE compression. align
 * writes one of two fixed commands. cut and eject each accept only type 0, sending three mode
 * resets and then a fixed sequence. Type 1 is refused as unsupported and any other value throws
 * code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;
import logging.Logger;

/**
 * KPM180H/TK180
 */
public class Kpm180Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 520 };

    public Kpm180Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        // Set before loadPrinterFeatures runs; the fixed-geometry models in this package never
        // assign it.
        featuresSupported = true;

        loadPrinterFeatures();

        // Reads features, so it depends on loadPrinterFeatures having run just above. High
        // resolution picks 976 wide at 300; otherwise 640 wide at 204 is used.
        if (this.features.highResolution) {
            this.pageWidth = 976;
            this.resolution = 300;

            Logger.printLog("300 dpi printer version");
        } else {
            this.pageWidth = 640;
            this.resolution = 204;

            Logger.printLog("200 dpi printer version");
        }

        // Name, dithering and compression are set after the feature load, unlike the fixed models,
        // which assign them before it.
        this.printerName = "Custom KPM180H/TK180";
        this.dithered = true;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
    }

    /**
     * '1' is 49 and '0' is 48. Kpm302Printer and KpmH150BPrinter use the same six values.
     */
    public static final int[] cutSequence = new int[] { 28, 192, '1', 28, 192, '0' };

    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // 0 writes alignPrintCommand and 1 writes alignCutCommand; anything else throws code 2.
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

                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * 29, 101, 5. These match the KM216HC eject sequences.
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
