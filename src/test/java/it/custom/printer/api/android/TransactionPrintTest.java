/*
 * Checks transaction printing. TP_TRANSACTION_REC holds back the bytes written after it instead of
 * sending them, TP_TRANSACTION_PRINT sends what was held, STOP ends the holding without dropping
 * what was held, and CLEAN drops it.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransactionPrintTest extends UsbStandIn {

    @Test
    public void recordedBytesArePrintedExactlyOnPrint() throws Exception {
        open(0x5f);
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_REC);
        driver.writeData(new byte[]{0x1d, 0x77});
        driver.writeData(new byte[]{0x05});
        assertEquals("", taken());
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_PRINT);
        // Both writes arrive together and byte for byte, in the order they were written.
        assertEquals("1d7705", taken());
    }

    @Test
    public void stopKeepsTheRecordingAndCleanEmptiesIt() throws Exception {
        open(0x5f);
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_REC);
        driver.writeData(new byte[]{'a'});
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_STOP);
        driver.writeData(new byte[]{'b'});
        assertEquals("62", taken());
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_PRINT);
        assertEquals("61", taken());
        driver.transactionPrint(CustomPrinter.TP_TRANSACTION_CLEAN);
        // Printing after CLEAN finds nothing held and gives code 13; mode 4 is refused with code
        // 2.
        assertCode(13, () -> driver.transactionPrint(CustomPrinter.TP_TRANSACTION_PRINT));
        assertCode(2, () -> driver.transactionPrint(4));
        assertEquals("", taken());
    }
}
