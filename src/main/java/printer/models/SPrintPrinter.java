/*
 * Works from a single status byte: getPrinterFullStatusBuffer sends PAPER_STATUS, reads one byte
 * and expands it through decodeStatus into a four-byte array, which it also logs in hex.
 * getPrinterId sends PRINTER_ID_MODEL and returns the one reply byte as an unsigned value. Cut
 * writes cutCommand with no reset commands before it.
 */
package printer.models;

import logging.Logger;
import app.printer.usb.PrinterCommands;
import app.printer.usb.PrinterConnection;
import printer.command.ByteUtils;
import it.custom.printer.api.android.CustomException;
import printer.image.ImagePrinter;

public class SPrintPrinter extends BasePrinter {

    public static final int[] modelIds = new int[]{0x50, 0x54, 0x60, 0x61, 0x53, 0x55};

    /**
     * Byte 0 bit 0 is set only when bits 0 and 1 are clear and bit 2 or bit 3 is set, so 0x04 sets
     * it and 0x05 does not. Bits 5 and 6 set byte 2 bits 0 and 3, and bytes 1 and 3 stay zero.
     */
    public final byte[] decodeStatus(byte readStatus) {
        byte status[] = new byte[4];
        if ((readStatus & 0x3) == 0 && (readStatus & 0xc) != 0)
            status[0] |= 1;  // no paper
        if ((readStatus & 0x20) != 0)
            status[2] |= 0x1;  // ROLL out
        if ((readStatus & 0x40) != 0)
            status[2] |= 0x8;  // cover open
        return status;
    }

    public static final int[] cutCommand = new int[]{0x0a, 0x0a};

    public SPrintPrinter(int printerType, PrinterConnection connection) {
        super(printerType, connection);
        printerName = "Custom S'Print";
        pageWidth = 384;
        resolution = 204;
        dithered = false;
        renderTarget = ImagePrinter.PrintCompression.SINGLE_LINE;
        loadPrinterFeatures();
    }

    @Override
    public void cut(int type) throws CustomException {
        switch (type) {
            case 0:
                channel.write(ByteUtils.toBytes(cutCommand));
                return;
            case 1:
                throw new CustomException(CustomException.ERR_UNSUPPORTEDFUNCTION, "Partial Cut Unsupported");
        }
        throw new CustomException(2L);
    }

    @Override
    public byte[] getPrinterFullStatusBuffer() throws CustomException {
        // Clearing before the request keeps stale input out of the one byte read back.
        clearReadBuffer();
        byte readStatus[] = sendAndReceive(ByteUtils.toBytes(PrinterCommands.PAPER_STATUS), 1);
        clearReadBuffer();

        byte status[] = decodeStatus(readStatus[0]);
        String statusString = "";
        for (int i = 0; i < 4; i ++) {
            statusString += " " + ByteUtils.toHex(status[i]);
        }
        Logger.log("Status :" + statusString);
        return status;
    }

    @Override
    public int getPrinterId() throws CustomException {
        clearReadBuffer();
        byte readId[] = sendAndReceive(ByteUtils.toBytes(PrinterCommands.PRINTER_ID_MODEL), 1);
        return ByteUtils.toUnsigned(readId[0]);
    }


}
