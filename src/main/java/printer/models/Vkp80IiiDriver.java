/*
 * Driver for a model with a 608-wide page at resolution 204 that overrides align, cut, eject and
 * present. Full cut, both eject types and present all start with paperInitCommand, then the three
 * PrinterCommands defaults, then their final command. present validates a bit length before any
 * write, so a rejected length sends nothing. Partial cut throws ERR_UNSUPPORTEDFUNCTION, and
 * unknown types throw CustomException built from 2L.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

public class Vkp80IiiDriver extends BasePrinter {

    public static final int[] modelIds = new int[]{0x205};

    /**
     * Written first in cut type 0, in both eject types and in present, ahead of the defaults.
     */
    public static final int[] paperInitCommand = new int[]{0x1D, 0x65, 0xFF, 0x01};
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69};
    public static final int[] ejectCommand = new int[]{0x1D, 0x65, 0x05};
    public static final int[] retractCommand = new int[]{0x1D, 0x65, 0x02};
    public static final int[] rasterLengthCommand = new int[]{0x1D, 0x65, 0x03};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    public Vkp80IiiDriver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom VKP80III";
        this.pageWidth = 608;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // 0 selects alignPrintCommand and 1 selects alignCutCommand. Any other value throws before
        // writing.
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
        switch (cutType) {
            case 0: //Full Cut
                // Type 0 makes five writes: paperInitCommand, the three defaults, then
                // cutFullCommand. If one throws, the earlier ones have already been sent.
                channel.write(ByteUtils.toBytes(paperInitCommand));
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(cutFullCommand));
                break;
            case 1: //Partial Cut
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void eject(int ejectType) throws CustomException {
        // Both supported types share the same four leading writes and differ only in the last
        // array.
        switch (ejectType) {
            case 0:
                channel.write(ByteUtils.toBytes(paperInitCommand));
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(ejectCommand));
                break;
            case 1:
                channel.write(ByteUtils.toBytes(paperInitCommand));
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(retractCommand));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    @Override
    public void present(int rasterLength) throws CustomException {
        CommandBuilder rasterCommand = new CommandBuilder();
        // Set during validation. Any value reaching the builder lies between 1 and 255.
        int rasterBytes = 0;

        //Round the raster length up to whole bytes
        if (rasterLength > 0) {
            // Example: 17 bits gives 17 / 8 = 2 with remainder 1, so rasterBytes is 3.
            rasterBytes = rasterLength / 8;
            if (rasterLength % 8 != 0) rasterBytes++;
            // The limit of 255 bytes caps rasterLength at 2040 bits. Zero or negative lengths
            // throw in the else branch.
            if (rasterBytes > 255) {
                throw new CustomException(2L);
            }
        } else {
            throw new CustomException(2L);
        }

        //Paper Init
        channel.write(ByteUtils.toBytes(paperInitCommand));

        // paperInitCommand has already been sent, but only after validation passed. An accepted
        // length leads to five writes in total.
        rasterCommand.append(rasterLengthCommand);
        rasterCommand.appendByte(rasterBytes);

        //Setup Default Printing
        channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
        channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
        channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

        // Written last, after paperInitCommand and the three defaults.
        channel.write(rasterCommand.toByteArray());
    }

}
