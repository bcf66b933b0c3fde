/*
 * Driver for a model with a 448-wide page at resolution 204 that overrides align, cut, eject and
 * present. Every path writes int arrays, converted by ByteUtils.toBytes, over the inherited
 * channel. cut, eject and present each send the three PrinterCommands defaults just before their
 * final command. Eject type 0 and present both begin with feedEjectCommand, and present appends a
 * one-byte count, computed from a bit length, to rasterLengthCommand. Partial cut and retract
 * throw CustomException with ERR_UNSUPPORTEDFUNCTION.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

public class Tl60EjDriver extends BasePrinter {

    public static final int[] modelIds = new int[]{0xBE};

    /**
     * Shared by eject type 0 and present. In both it is the first write.
     */
    public static final int[] feedEjectCommand = new int[]{0x1D, 0x65, 0xFF, 0x01};
    public static final int[] cutFullCommand = new int[]{0x1C, 0xC0, 0x34};
    public static final int[] ejectCommand = new int[]{0x1D, 0x65, 0x05};
    public static final int[] rasterLengthCommand = new int[]{0x1D, 0x65, 0x03};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    /**
     * The fields are set before loadPrinterFeatures is called, so that call runs with this model's
     * name, width, resolution and compression already in place.
     */
    public Tl60EjDriver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom TL60-EJ";
        this.pageWidth = 448;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // An unknown where value throws CustomException built from 2L without writing anything.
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
        switch (ejectType) {
            case 0:
                // feedEjectCommand is written before the resets, and ejectCommand is written
                // last.
                channel.write(ByteUtils.toBytes(feedEjectCommand));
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
        // The starting 0 never reaches a write. Every path past validation holds a value from 1 to
        // 255.
        int rasterBytes = 0;

        //Round the raster length up to whole bytes
        if (rasterLength > 0) {
            // Example: rasterLength 100 gives 100 / 8 = 12 with remainder 4, so rasterBytes
            // becomes 13.
            rasterBytes = rasterLength / 8;
            if (rasterLength % 8 != 0) rasterBytes++;
            // 2040 bits gives exactly 255 and passes, while 2041 gives 256 and throws. A
            // rasterLength of 0 or below throws in the else branch.
            if (rasterBytes > 255) {
                throw new CustomException(2L);
            }
        } else {
            throw new CustomException(2L);
        }

        //Start Feed
        channel.write(ByteUtils.toBytes(feedEjectCommand));

        // Validation runs before any write, so a rejected length sends nothing. The builder is
        // filled here but written only after the defaults.
        rasterCommand.append(rasterLengthCommand);
        // The value is already limited to 1..255, so it fits in the single appended byte.
        rasterCommand.appendByte(rasterBytes);

        //Setup Default Printing
        channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
        channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
        channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

        channel.write(rasterCommand.toByteArray());
    }

}
