package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static it.custom.printer.api.android.UsbStandIn.assertCode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.models.Kpm216hiiEth200Printer;
import standin.StandInNetPrinter;
import standin.StandInNetwork;
import standin.StandInPrinter;

/**
 * L2 and L3: the Ethernet link against the stand-in printer. TCP on a free loopback port runs in
 * this JVM; port 9100, the UDP side channel and discovery run against the stand-in printer as a
 * process in a network namespace of the run (StandInNetwork), discovery's client in another one.
 */
@RunWith(RobolectricTestRunner.class)
public class EthernetLinkTest {

    private static final int MODEL = 0x9a;
    /**
     * The network is shared by all tests: startPrinterInItsNamespace creates it and
     * removeNamespaces closes it.
     */
    private static StandInNetwork net;
    private static PrintWriter toPrinter;
    private static BufferedReader fromPrinter;

    @BeforeClass
    public static void startPrinterInItsNamespace() throws IOException {
        net = new StandInNetwork();
        // The process receives the model id in decimal and port 9100 as its arguments; its
        // standard input and output become the control channel used by tell.
        Process p = net.java(net.printerNs, List.of(), "standin.StandInNetPrinter", "" + MODEL, "9100");
        // The writer flushes automatically, so each println reaches the process at once; without
        // this, tell would wait for the answer to a command still sitting in the buffer.
        toPrinter = new PrintWriter(p.getOutputStream(), true);
        fromPrinter = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // The loop skips every line the process prints before "ready"; if the stream ends first,
        // line is null and the assertion below fails with its message.
        while ((line = fromPrinter.readLine()) != null && !line.equals("ready")) {
            // JVM notices before it listens
        }
        assertEquals("the stand-in printer process did not start", "ready", line);
    }

    @AfterClass
    public static void removeNamespaces() {
        // net is null when the StandInNetwork constructor threw, and then there is nothing to
        // close.
        if (net != null) net.close();
    }

    /** Sends a control line to the printer process; its answer lines before "ok". */
    private static List<String> tell(String command) throws IOException {
        // tell reads until "ok"; if the process has ended, the loop stops at null and returns the
        // lines it has, so the test's assertions fail on the missing answer.
        toPrinter.println(command);
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = fromPrinter.readLine()) != null && !line.equals("ok")) lines.add(line);
        return lines;
    }

    @Test
    public void opensOnAGivenPortPrintsAndReadsStatus() throws Exception {
        StandInPrinter standIn = new StandInPrinter(MODEL);
        standIn.status = new byte[]{0, 0x03, 0, 0};
        try (StandInNetPrinter server = new StandInNetPrinter(standIn)) {
            // Port 0 lets the system choose a free port, and serveTcp returns the port it chose.
            int port = server.serveTcp(InetAddress.getLoopbackAddress(), 0);
            CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverETH("127.0.0.1", port);
            assertTrue(printer instanceof Kpm216hiiEth200Printer);
            printer.printTextLF("Ticket A042");
            PrinterStatus status = printer.getPrinterFullStatus();
            printer.close();
            // The status bytes 00 03 00 00 read as one big-endian value, 0x00030000, and byte 1
            // set to 0x03 sets both flags checked next.
            assertEquals(0x00030000L, status.fullStatus);
            assertTrue(status.stsSPOOLING && status.stsPAPERROLLING);
            assertTrue(standIn.printedText(), standIn.printedText().contains("Ticket A042\n"));
        }
    }

    @Test
    public void port9100WithTheSideChannelClearsAndResetsThroughIt() throws Exception {
        // The process is shared, so its earlier events and printed text are cleared first; "side
        // on" makes it answer on the side channel.
        tell("clear");
        tell("side on");
        tell("status 00 01 00 00");
        // This overload takes no port, and the process listens only on 9100, so reaching it shows
        // that the default port is 9100.
        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverETH(net.printerAddress);
        assertTrue(printer instanceof Kpm216hiiEth200Printer);
        printer.printTextLF("Over port 9100");
        assertEquals(0x00010000L, printer.getPrinterFullStatus().fullStatus);
        assertEquals("1.23", printer.getFirmwareVersion());
        printer.clearPrinterQueue();
        printer.resetHardware();
        List<String> report = tell("report");
        // While the side channel answers, both clear and reset travel over it, in the order they
        // were called.
        assertEquals("events: clear side,reset side", report.get(0));
        // The second line of the report holds what was printed; the check looks for the text
        // followed by a bar.
        assertTrue(report.get(1), report.get(1).contains("Over port 9100|"));
    }

    @Test
    public void withoutTheSideChannelClearAndResetGoInBand() throws Exception {
        tell("clear");
        // Same flow with the side channel silent: the driver falls back to sending both commands
        // in the print stream.
        tell("side off");
        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverETH(net.printerAddress);
        printer.clearPrinterQueue();
        printer.resetHardware();
        assertEquals("events: clear inband,reset inband", tell("report").get(0));
    }

    @Test
    public void aQueryThePrinterNoLongerAnswersEndsAfterTheReadTimeout() throws Exception {
        StandInNetPrinter server = new StandInNetPrinter(new StandInPrinter(MODEL));
        int port = server.serveTcp(InetAddress.getLoopbackAddress(), 0);
        CustomPrinter printer = new CustomAndroidAPI().getPrinterDriverETH("127.0.0.1", port);
        // The timeout is set before the server closes, so the query below waits 200 ms before it
        // gives up.
        printer.setReadTimeout(200);
        server.close();
        long start = System.currentTimeMillis();
        try {
            printer.getFirmwareVersion();
            fail("a printer that is gone answered");
        } catch (CustomException e) {
            assertEquals(CustomException.ERR_PRINTERCOMMUNICATIONERROR, e.GetErrorCode());
            // the printer has reset the link by now, so a write fails too
            assertCode(4, () -> printer.writeData(new byte[]{'a'}));
        } finally {
            printer.close();
        }
        long took = System.currentTimeMillis() - start;
        // The elapsed time must be at least 200 ms and below 900 ms, which shows the query ended
        // at the 200 ms read timeout.
        assertTrue("took " + took + " ms", took >= 200 && took < 900);
    }

    @Test
    public void discoveryListsThePrinterThatAnswersTheProbe() throws Exception {
        List<String> options = new ArrayList<>();
        // The client JVM, in the other namespace, learns the printer's address through this system
        // property.
        options.add("-Dstandin.discoveryAddress=" + net.printerAddressForClient);
        options.add("-XX:TieredStopAtLevel=1"); // a short run: the quick compiler starts it 3x faster
        // The Robolectric settings of this run are copied so that the child JUnit run starts with
        // the same configuration.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("robolectric.")) options.add("-D" + key + "=" + System.getProperty(key));
        }
        // A separate JUnit run of StandInDiscoveryRun in the client namespace, whose output
        // reports what discovery found.
        Process client = net.java(net.clientNs, options, "org.junit.runner.JUnitCore", "standin.StandInDiscoveryRun");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This thread drains the child's output while the child runs, so a full pipe cannot stall
        // the child before waitFor returns.
        Thread reader = new Thread(() -> {
            try {
                client.getInputStream().transferTo(out);
            } catch (IOException ignored) {
            }
        });
        reader.start();
        // waitFor gives the child up to 180 s; if that runs out, the child is killed, ended stays
        // false, and the assertion below fails and shows the output collected so far.
        boolean ended = client.waitFor(180, TimeUnit.SECONDS);
        if (!ended) client.destroyForcibly();
        reader.join(5000);
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text, ended && client.exitValue() == 0);
        // The found list must hold exactly the printer's address as seen from the client
        // namespace.
        assertTrue(text, text.contains("discovery found: [" + net.printerAddressForClient + "]"));
    }
}
