/*
 * Driver for a printer model with a 384-wide page at resolution 204, no dithering and FE_RLE
 * compression. Its only override, cut, supports full cut alone: it writes the three
 * PrinterCommands defaults and then cutFullCommand, each as a separate channel.write call.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;

public class TTouchDriver extends BasePrinter {

    public static final int[] modelIds = new int[]{0x272};
    public static final int[] cutFullCommand = new int[]{0x0A, 0x0A, 0x0A, 0x0A};

    public TTouchDriver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom T TOUCH";
        this.pageWidth = 384;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int cutType) throws CustomException {
        switch (cutType) {
            case 0: //Full Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // cutFullCommand goes last so the three defaults are already sent when it arrives.
                // If an earlier write throws, cutFullCommand is never sent.
                channel.write(ByteUtils.toBytes(cutFullCommand));
                break;
            case 1: //Partial Cut
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

}
