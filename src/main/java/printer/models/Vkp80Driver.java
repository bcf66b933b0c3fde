/*
 * Driver for a model with a 608-wide page at resolution 204 that overrides align, cut, eject and
 * present. Each of cut, eject and present writes the three PrinterCommands defaults and then its
 * final command over the inherited channel. Eject supports both eject and retract. present
 * converts a bit length to a byte count in 1..255 and sends it after rasterLengthCommand.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

/**
 * Driver whose full cut sends cutFullCommand and whose present sends a one-byte raster length.
 * Partial cut is unsupported.
 */
public class Vkp80Driver extends BasePrinter {

    /**
     * Holds three ids. The class itself does not read this array.
     */
    public static final int[] modelIds = new int[]{0x5D, 0x7E, 0x95};
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69};
    public static final int[] ejectCommand = new int[]{0x1D, 0x65, 0x05};
    public static final int[] retractCommand = new int[]{0x1D, 0x65, 0x02};
    /**
     * present appends one count byte after these three values.
     */
    public static final int[] rasterLengthCommand = new int[]{0x1D, 0x65, 0x03};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};

    public Vkp80Driver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom VKP80";
        this.pageWidth = 608;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        loadPrinterFeatures();
    }

    @Override
    public void align(int where) throws CustomException {
        // Values other than 0 and 1 throw CustomException built from 2L with nothing written.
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
        // Unknown types throw before any write, so the printer receives nothing for them.
        switch (cutType) {
            case 0: //Full Cut
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // In this model, full cut is carried out by writing cutFullCommand after the
                // resets.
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
        // Type 0 ends with ejectCommand and type 1 with retractCommand. Both are preceded by
        // the resets.
        switch (ejectType) {
            case 0:
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(ejectCommand));
                break;
            case 1:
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
        // Replaced during validation. Every path past it holds 1 to 255.
        int rasterBytes = 0;

        //Round the raster length up to whole bytes
        if (rasterLength > 0) {
            // Example: 300 bits gives 300 / 8 = 37 with remainder 4, so rasterBytes becomes 38.
            rasterBytes = rasterLength / 8;
            if (rasterLength % 8 != 0) rasterBytes++;
            // 2040 bits gives 255 and is the largest accepted length. Above that, or at zero or
            // below, present throws before writing anything.
            if (rasterBytes > 255) {
                throw new CustomException(2L);
            }
        } else {
            throw new CustomException(2L);
        }

        // Nothing has been written yet. Unlike the variant that sends a feed command first, this
        // present starts directly with the defaults.
        rasterCommand.append(rasterLengthCommand);
        rasterCommand.appendByte(rasterBytes);

        //Setup Default Printing
        channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
        channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
        channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));

        // Sent last, as one write holding rasterLengthCommand and the count.
        channel.write(rasterCommand.toByteArray());
    }

}
