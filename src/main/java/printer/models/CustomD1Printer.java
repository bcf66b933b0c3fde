/*
 * Describes one printer model to the shared BasePrinter logic. The constructor fixes the model's
 * page width, resolution, dithering and image compression, then loads its features. cut turns a
 * cut type into bytes on the channel. Only a full cut (type 0) is sent; type 1 is refused as
 * unsupported and any other value throws code 2.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.image.ImagePrinter;

/**
 * CUSTOM D-ONE
 */
public class CustomD1Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 550 };

    public CustomD1Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom D-one";
        this.pageWidth = 384;
        this.resolution = 203;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        // Called last, so every model field above is already assigned when it runs.
        loadPrinterFeatures();
    }

    public static final int[] cutSequence = new int[] { 10, 10 };

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

                // Sent after the three mode resets, each in its own write; cutSequence is just the
                // two values 10, 10.
                channel.write(ByteUtils.toBytes(cutSequence));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

}
