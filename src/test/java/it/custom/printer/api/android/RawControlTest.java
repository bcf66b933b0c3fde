package it.custom.printer.api.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

import printer.models.BasePrinter;
import standin.StandInPrinter;

public class RawControlTest extends UsbStandIn {

    static final byte[] FIRMWARE_QUERY = {0x1d, 0x49, 0x03};

    @Test
    public void rawBytesGoOutRepliesComeBackAndCloseEndsTheLink() throws Exception {
        open(0x5f);
        driver.writeData(new byte[]{'a', 'b'});
        // Offset 1 and length 2 send only '1' and '2', so the hex is 61 62 followed by 31 32.
        driver.writeData(new int[]{'0', '1', '2', '3'}, 1, 2);
        assertEquals("6162" + "3132", taken());

        driver.setReadTimeout(200);
        driver.setWriteTimeout(300);
        assertEquals(200, driver.getReadTimeout());
        assertEquals(300, driver.getWriteTimeout());
        driver.writeData(FIRMWARE_QUERY);
        assertArrayEquals(new int[]{'1', '.', '2', '3'}, driver.readData());

        driver.writeData(FIRMWARE_QUERY);
        // The pause lets the reply arrive before clearReadBuffer drops it; readData then returns
        // null because nothing is waiting.
        Thread.sleep(200);
        driver.clearReadBuffer();
        assertNull(driver.readData());

        driver.close();
        // After close, printing gives code 3 while queries give code 4, and nothing reaches the
        // printer.
        assertCode(3, () -> driver.printText("x", new PrinterFont()));
        assertCode(4, () -> driver.getPrinterFullStatus());
        assertCode(4, () -> driver.getFirmwareVersion());
        assertCode(4, () -> driver.resetHardware()); // the in-band reset can't go out
        assertFalse(driver.isPrinterOnline());
        assertEquals("", taken());
    }

    @Test
    public void queueClearAndResetGoBySideChannelWhenItAnswers() throws Exception {
        open(0x5f);
        driver.clearPrinterQueue();
        driver.resetHardware();
        assertEquals(List.of("clear side", "reset side"), printer.events);

        StandInPrinter noSide = new StandInPrinter(0x5f);
        noSide.sideChannel = false;
        open(noSide);
        driver.clearPrinterQueue();
        driver.resetHardware();
        assertEquals(List.of("clear inband", "reset inband"), printer.events);
        // the reset leaves the link closed
        assertCode(3, () -> driver.printText("x", new PrinterFont()));
    }

    @Test
    public void lengthsAndTimeoutsAreChecked() throws Exception {
        StandInPrinter p = new StandInPrinter(0x5f);
        p.status = new byte[]{1, 2, 3, 4};
        BasePrinter base = (BasePrinter) open(p);
        byte[] statusQuery = {0x10, 0x04, 0x14};
        // A reply length must be between 1 and 1024; 0 and 1025 are refused with code 2.
        assertCode(2, () -> base.sendAndReceive(statusQuery, 0));
        assertCode(2, () -> base.sendAndReceive(statusQuery, 1025));
        // the reply is 10 0f 01 02 03 04: a read of 4 keeps the last 4
        assertArrayEquals(p.status, base.sendAndReceive(statusQuery, 4));
        driver.setReadTimeout(50);
        // The reply has only 6 bytes, so a read of 7 waits out the 50 ms timeout and fails with
        // code 4.
        assertCode(4, () -> base.sendAndReceive(statusQuery, 7));

        // Offset 1 plus length 3 reaches one byte past the end of the 3-byte array.
        assertCode(2, () -> driver.writeData(new byte[3], 1, 3));
        // A read timeout must be at least 50 ms and a write timeout at most 30000 ms. A refused
        // value keeps the one set before: 50 for reads, and for writes the 500 the driver had when
        // it was opened.
        assertCode(2, () -> driver.setReadTimeout(49));
        assertCode(2, () -> driver.setWriteTimeout(30001));
        assertEquals(50, driver.getReadTimeout());
        assertEquals(500, driver.getWriteTimeout());
    }
}
