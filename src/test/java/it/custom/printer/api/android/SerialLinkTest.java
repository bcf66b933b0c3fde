package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static it.custom.printer.api.android.UsbStandIn.assertCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.models.Tg2480hPrinter;
import standin.StandInPrinter;
import standin.StandInSerialPort;

/** L4: the serial link, with the stand-in printer on the far side of a pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest {

    @Test
    public void opensTheDeviceFilePrintsAndReadsStatus() throws Exception {
        StandInPrinter standIn = new StandInPrinter(0xa8);
        standIn.status = new byte[]{0, 0x02, 0, 0};
        // try-with-resources closes the pseudo-terminal even when an assertion fails.
        try (StandInSerialPort port = new StandInSerialPort(standIn)) {
            CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverCOM(port.path);
            assertTrue(printer instanceof Tg2480hPrinter);
            printer.printTextLF("Serial line");
            PrinterStatus status = printer.getPrinterFullStatus();
            printer.close();
            assertTrue(status.stsPAPERROLLING);
            // Status bytes 00 02 00 00 read back as 0x00020000, with stsPAPERROLLING set.
            assertEquals(0x00020000L, status.fullStatus);
            assertTrue(standIn.printedText(), standIn.printedText().contains("Serial line\n"));
        }
    }

    @Test
    public void writesAfterTheLineIsGoneEndInCode4() throws Exception {
        // The port is not in try-with-resources because the test closes it itself before writing.
        StandInSerialPort port = new StandInSerialPort(new StandInPrinter(0xa8));
        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverCOM(port.path);
        port.close(); // the far end of the line is gone
        assertCode(4, () -> printer.writeData(new byte[]{'a'}));
        printer.close();
    }
}
