/*
 * Driver for a model with a 448-wide page at resolution 204 that overrides align, cut, eject,
 * ejectWithTimeout and present. It sets widthSupported and then replaces pageWidth with
 * getPrintWidth after loadPrinterFeatures. cut and eject send the three PrinterCommands defaults
 * and then a final array. ejectWithTimeout turns milliseconds into a one-byte seconds count
 * appended to timeoutFeedCommand, and falls back to eject under one second. present writes
 * presentCommand on its own.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;

public class Vkp60Driver extends BasePrinter {

    public static final int[] modelIds = new int[]{0x288};
    /**
     * Its last four values match ejectCommand, so a full cut includes that sequence. Because the
     * arrays are separate, editing one does not change the other.
     */
    public static final int[] cutFullCommand = new int[]{0x1B, 0x69, 0x1C, 0x50, 0x00, 0x00};
    /**
     * Its last four values match presentCommand, so a partial cut includes that sequence.
     */
    public static final int[] partialCutCommand = new int[]{0x1B, 0x6D, 0x1C, 0x50, 0x01, 0x00};
    public static final int[] alignPrintCommand = new int[]{0x1D, 0xF6};
    public static final int[] alignCutCommand = new int[]{0x1D, 0xF8};
    public static final int[] ejectCommand = new int[]{0x1C, 0x50, 0x00, 0x00};
    public static final int[] retractCommand = new int[]{0x1D, 0x65, 0x02};
    /**
     * The same values as presentCommand minus the final one. ejectWithTimeout fills that last
     * position with the seconds count.
     */
    public static final int[] timeoutFeedCommand = new int[]{0x1C, 0x50, 0x01};
    public static final int[] presentCommand = new int[]{0x1C, 0x50, 0x01, 0x00};

    public Vkp60Driver(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom VKP60";
        this.pageWidth = 448;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;
        // Set before loadPrinterFeatures is called, so that call runs with widthSupported already
        // true.
        this.widthSupported = true;

        loadPrinterFeatures();
        // Runs after loadPrinterFeatures, so getPrintWidth receives the 448 set above and its
        // result replaces it.
        this.pageWidth = getPrintWidth(pageWidth);
    }

    @Override
    public void align(int where) throws CustomException {
        // An unknown where value throws CustomException built from 2L and sends nothing.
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
        // Both cut types send the same three defaults first, and any other value throws before
        // writing.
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
        // Type 0 ends with ejectCommand and type 1 with retractCommand. Both are preceded by
        // the resets.
        switch (ejectType) {
            // Unlike most drivers here, type 1 is supported and sends retractCommand after the
            // defaults.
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
    public void ejectWithTimeout(int ejectType, int timeoutMS) throws CustomException {
        //Timeouts under one second fall back to a plain eject
        if (timeoutMS < 1000) {
            // Example: 999 ms goes straight to eject, so type 1 still retracts and unknown types
            // throw from eject.
            eject(ejectType);
        } else {
            // Integer division drops the remainder: 2500 ms gives 2, 255999 ms gives 255, and
            // 256000 ms gives 256, which throws on the next check.
            int timeoutSec = timeoutMS / 1000;
            if (timeoutSec > 255)
                throw new CustomException(2L);
            // The range check runs before ejectType is examined, so an over-long timeout throws
            // CustomException built from 2L even for type 1.
            if (ejectType == 0) {
                CommandBuilder timeoutCommand = new CommandBuilder();
                timeoutCommand.append(timeoutFeedCommand);
                timeoutCommand.appendByte(timeoutSec);

                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                // The bytes are timeoutFeedCommand followed by the seconds. For example, 5000 ms
                // sends those three values and then 5.
                channel.write(timeoutCommand.toByteArray());
            } else if (ejectType == 1) {
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Retract with timeout Unsupported");
            } else {
                throw new CustomException(2L);
            }
        }
    }

    @Override
    public void present(int rasterLength) throws CustomException {
        // Writes presentCommand only, with no default writes before it.
        channel.write(ByteUtils.toBytes(presentCommand));
    }
}
