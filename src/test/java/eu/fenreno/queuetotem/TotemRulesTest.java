package eu.fenreno.queuetotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import printer.command.ByteUtils;
import printer.models.KubePrinter;
import standin.StandInUsbConnection;

/** The rules of the ticket and of the bridge that the job tests leave out. */
public class TotemRulesTest extends TotemHarness {

    /**
     * Clears earlier output so the text is this ticket's alone, and fails the test unless the page
     * was told of success.
     */
    String ticketText(String json) {
        printer.clearPrinted();
        assertTrue(print(json).contains("success: true"));
        return printer.printedText();
    }

    @Test
    public void ticketFieldsTakeTheirDefaultsAndFormats() {
        start(VKP80);
        String dated = ticketText("{\"queueName\":\"Anagrafe\",\"timestamp\":\"2024-03-05T14:07:09.123Z\"}");
        // With no ticketNumber the ticket starts with 000, and with no peopleInQueue it shows 0.
        assertTrue(dated, dated.startsWith("000\n") && dated.contains("\n0 persone in attesa"));
        assertTrue(dated, dated.contains("05/03/2024 14:07\n"));
        // Without a timestamp the ticket equals the dated one minus its date line, so no date is
        // made up.
        assertEquals(dated.replace("05/03/2024 14:07\n", ""), ticketText("{\"queueName\":\"Anagrafe\"}"));
        // A peopleInQueue that is not a number falls back to 0.
        assertTrue(ticketText("{\"peopleInQueue\":\"molti\"}").contains("0 persone in attesa"));
        assertTrue(ticketText("{\"timestamp\":\"2024-03-05 14:07:09\"}").contains("05/03/2024 14:07\n"));
        // A timestamp that cannot be parsed is printed as given.
        assertTrue(ticketText("{\"timestamp\":\"domani 9:30\"}").contains("domani 9:30\n"));
    }

    @Test
    public void printFailuresReachThePage() {
        start(null);
        // With no printer the page gets a failure naming the missing printer.
        assertTrue(print(MainActivityTest.TICKET).contains("{success: false, message: \"Printer not connected\"}"));
        controller.destroy();
        start(VKP80);
        // Malformed JSON is reported as a print failure.
        assertTrue(print("{not json").contains("{success: false, message: \"Print failed\"}"));
        StandInUsbConnection.detach(printer); // unplugged: the ticket's text can't go out
        assertTrue(print(MainActivityTest.TICKET).contains("{success: false, message: \"Print failed\"}"));
    }

    @Test
    public void theBridgeAfterCleanupPrintsNothing() {
        start(VKP80);
        WebViewManager.TotemJavaScriptInterface bridge = bridge();
        // The bridge is kept from before destroy, so this call reaches an interface whose printer
        // has been released.
        controller.destroy();
        printer.clearPrinted();
        assertFalse(bridge.isPrinterConnected());
        fromPage(() -> bridge.printTicket(MainActivityTest.TICKET));
        assertEquals(0, printer.printed().length);
        assertTrue(logged("WebViewManager", "Cannot print: printer not connected"));
    }

    @Test
    public void aModelWithoutPresentStillPrintsTheTicket() {
        // Uses a model without present: the ticket must still print and be cut, and the missing
        // present is only logged.
        start(KubePrinter.modelIds[0]);
        printer.clearPrinted();
        assertTrue(print(MainActivityTest.TICKET).contains(MainActivityTest.PRINTED));
        assertTrue(MainActivityTest.hex(printer.printed()).contains(MainActivityTest.hex(ByteUtils.toBytes(KubePrinter.cutCommand))));
        assertTrue(logged("CustomUsbService", "Present not supported by this printer"));
    }
}
