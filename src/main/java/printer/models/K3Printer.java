/*
 * Describes the K3 model, shared by three model ids: 576 wide at resolution 204, undithered,
 * FE_RLE compression. align and both cut types write fixed sequences; the cuts send three mode
 * resets first. openCashDrawer validates both pulse times and the connector. It then builds one
 * command (prefix, then the halved on and off times) and sends it in a single write.
 */
package printer.models;

import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import it.custom.printer.api.android.CustomException;
import printer.command.ByteUtils;
import printer.command.CommandBuilder;
import printer.image.ImagePrinter;

/**
 * K3
 */
public class K3Printer extends BasePrinter {
    public static final int[] modelIds = new int[] { 522, 632, 644 };

    public K3Printer(int printerType, PrinterConnection channel) {
        super(printerType, channel);
        this.printerName = "Custom K3";
        this.pageWidth = 576;
        this.resolution = 204;
        this.dithered = false;
        this.renderTarget = ImagePrinter.PrintCompression.FE_RLE;

        loadPrinterFeatures();
    }

    /**
     * Five 10s, then 28, 192, '1', 28, 192, '0'. The partial sequence differs only in the eighth
     * value: '2' (50) instead of '1' (49).
     */
    public static final int[] cutSequence = new int[] { 10, 10, 10, 10, 10, 28, 192, '1', 28, 192, '0' };
    public static final int[] partialCutSequence = new int[] { 10, 10, 10, 10, 10, 28, 192, '2', 28, 192, '0' };

    /**
     * Print and cut use different second bytes here: octal 366 (246) and 370 (248).
     */
    public static final int[] alignPrintCommand = new int[] { '\035', '\366' };
    public static final int[] alignCutCommand = new int[] { '\035', '\370' };

    @Override
    public void align(int align) throws CustomException {
        // Writes one of two fixed commands; values other than 0 and 1 throw code 2.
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
                channel.write(ByteUtils.toBytes(PrinterCommands.SELECT_PRINT_MODE_DEFAULT));
                channel.write(ByteUtils.toBytes(PrinterCommands.CHAR_SIZE_NORMAL));
                channel.write(ByteUtils.toBytes(PrinterCommands.LINE_SPACING_DEFAULT));
                channel.write(ByteUtils.toBytes(partialCutSequence));
                break;
            default:
                throw new CustomException(2L);
        }
    }

    /**
     * '\033' is 27 and 'p' is 112. The two prefixes differ only in their last value, which equals
     * the connector number that selects them.
     */
    public static final int[] drawerPulse0 = new int[] { '\033', 'p', 0 };
    public static final int[] drawerPulse1 = new int[] { '\033', 'p', 1 };

    @Override
    public void openCashDrawer(int connector, int pulsOn_ms, int pulseOff_ms) throws CustomException {
        // Both times are checked before the connector, so an out-of-range time throws code 2 even
        // when the connector is also invalid. Every failure path throws before the only write.
        if ((pulsOn_ms > 510) || (pulsOn_ms < 0))
            throw new CustomException(2L);
        if ((pulseOff_ms > 510) || (pulseOff_ms < 0)) {
            throw new CustomException(2L);
        }
        // Collects the prefix and both time bytes, so the whole drawer command leaves in one
        // write.
        CommandBuilder cb = new CommandBuilder();

        // Only connectors 0 and 1 are accepted; any other value throws code 2 with nothing sent.
        switch (connector) {
            case 0:
                cb.append(drawerPulse0);
                break;
            case 1:
                cb.append(drawerPulse1);
                break;
            default:
                throw new CustomException(2L);
        }
        // pulse times are sent in 2 ms units
        cb.appendByte(pulsOn_ms >> 1);
        cb.appendByte(pulseOff_ms >> 1);
        channel.write(cb.toByteArray());
    }
}
