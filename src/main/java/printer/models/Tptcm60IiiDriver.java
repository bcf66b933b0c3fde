/*
 * Driver for a model with a 448-wide page at resolution 204 that overrides align, cut, eject and
 * present. Every operation writes its arrays in sequence over the inherited channel, with the
 * three PrinterCommands defaults sent before each cut, eject or present command. Both cut types
 * work, while retract throws ERR_UNSUPPORTEDFUNCTION. present turns a bit length into a one-byte
 * count and appends it to rasterLengthCommand.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

public class Tptcm60IiiDriver extends BasePrinter {

    public static final int[] modelIds = new int[]{0x21D};
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69};
    public static final int[] partialCutCommand = new int[]{0x1B, 0x6D};
    public static final int[] ejectCommand = new int[]{0x1D, 0x65, 0x05};
    /**
     * The count byte built in present is appended after these three values.
     */
    public static final int[] rasterLengthCommand = new int[]{0x1D, 0x65, 0x08};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    public Tptcm60IiiDriver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom TPTCM60III";
        this.pageWidth = 448;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // where picks the command: 0 sends alignPrintCommand, 1 sends alignCutCommand, and
        // anything else throws CustomException built from 2L.
        switch (where) {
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
    public void cut(int cutType) throws CustomException {
        // The two valid types share the reset writes and differ only in the last array. Other
        // values throw before anything is sent.
        switch (cutType) {
            case 0: //Full Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutFullCommand));
                break;
            case 1: //Partial Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(partialCutCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int ejectType) throws CustomException {
        // Type 0 writes the resets followed by ejectCommand. Type 1 throws code 9 and other
        // values throw code 2.
        switch (ejectType) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(ejectCommand));
                break;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void present(int rasterLength) throws CustomException {
        CommandBuilder rasterCommand = new CommandBuilder();
        // Overwritten before use. After validation it lies between 1 and 255.
        int rasterBytes = 0;

        //Round the raster length up to whole bytes
        if (rasterLength > 0) {
            // Example: 20 bits gives 20 / 8 = 2 with remainder 4, so rasterBytes is 3.
            rasterBytes = rasterLength / 8;
            if (rasterLength % 8 != 0) rasterBytes++;
            // 2040 bits is the longest accepted length (255 bytes). 2041 rounds to 256 and throws,
            // and zero or negative input throws in the else branch.
            if (rasterBytes > 255) {
                throw new CustomException(2L);
            }
        } else {
            throw new CustomException(2L);
        }

        // Building happens before any write, but the built command is sent only after the three
        // defaults.
        rasterCommand.append(rasterLengthCommand);
        rasterCommand.appendByte(rasterBytes);

        //Setup Default Printing
        channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
        channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
        channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

        // Sent last, so the printer has received the defaults before the length command.
        channel.write(rasterCommand.toByteArray());
    }

}
