/*
 * STAND-IN FOR THE QUEUE WEB PAGE. The page is a remote server that can't be had, and WebView runs
 * no JavaScript under Robolectric, so this plays the page's part and no more: it starts the app
 * (MainActivity) with the stand-in printer on USB, takes the bridge the app registered as
 * AndroidBridge, calls printTicket for each ticket JSON line of a file from a background thread
 * (as the WebView does), runs the main looper, and prints what the page would get (the
 * onPrintResult script), isPrinterConnected, getDeviceInfo, and what the stand-in printer
 * received. Its name is left out of surefire's test patterns: it runs only when asked (README),
 *   mvn -B -q test -Dtest=TotemPageRun -Dtickets=stubs/tickets.jsonl -Dmodel=0x95
 * -Dmodel is a model id (0x.. hex or decimal, default 0x95) or none for no printer.
 */
package standin;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import eu.fenreno.queuetotem.MainActivity;
import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;

@RunWith(RobolectricTestRunner.class)
public class TotemPageRun {

    @Test
    public void run() throws Exception {
        Path file = Path.of(System.getProperty("tickets", "stubs/tickets.jsonl"));
        String model = System.getProperty("model", "0x95").trim();
        List<String> tickets = Files.readAllLines(file, StandardCharsets.UTF_8);
        tickets.removeIf(line -> line.isBlank());
        Context context = RuntimeEnvironment.getApplication();

        StandInPrinter printer = null;
        String cut = null, present = null;
        say("=== Stand-in queue page: " + tickets.size() + " ticket(s) from " + file + ", printer model " + model);
        if (!model.equalsIgnoreCase("none")) {
            printer = new StandInPrinter(Integer.decode(model));
            UsbDevice device = StandInUsbConnection.attach(context, printer);
            // What this model sends for the app's cut(0) and present(40), to find them below.
            try {
                CustomPrinter driver = new CustomAndroidAPI().getPrinterDriverUSB(device, context);
                say("stand-in printer on USB, driver " + driver.getClass().getSimpleName());
                printer.clearPrinted();
                cut = command(printer, driver, true);
                present = command(printer, driver, false);
                driver.close();
                say("this model's cut(0) sends      " + (cut == null ? "nothing (unsupported, code 9)" : cut));
                say("this model's present(40) sends " + (present == null ? "nothing (unsupported, code 9)" : present));
            } catch (CustomException e) {
                say("stand-in printer on USB; the library has no driver for this id: " + e.getMessage());
            }
        } else {
            say("no printer attached");
        }

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = (WebView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        Object bridge = shadow.getJavascriptInterface("AndroidBridge");
        say("page loaded: " + shadow.getLastLoadedUrl());
        say("AndroidBridge.isPrinterConnected() -> " + call(bridge, "isPrinterConnected"));
        say("AndroidBridge.getDeviceInfo()      -> " + call(bridge, "getDeviceInfo"));

        int n = 0;
        for (String json : tickets) {
            say("");
            say("--- ticket " + ++n + ": " + json);
            if (printer != null) printer.clearPrinted();
            Thread page = new Thread(() -> call(bridge, "printTicket", json), "page");
            page.start();
            page.join(60000);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            say("page got: " + shadow.getLastEvaluatedJavascript());
            if (printer == null) continue;
            byte[] received = printer.printed();
            if (received.length == 0) {
                say("stand-in printer received nothing");
                continue;
            }
            say("stand-in printer received " + received.length + " bytes; its text:");
            for (String line : printer.printedText().split("\n", -1)) say("  | " + line);
            String all = hex(received);
            say("  cut     " + (cut == null ? "- (this model has none)" : cut + (all.contains(cut) ? "  received" : "  NOT received")));
            say("  present " + (present == null ? "- (this model has none)" : present + (all.contains(present) ? "  received" : "  NOT received")));
        }
        app.destroy();
        say("=== app closed");
    }

    /** The bytes the driver writes for cut(0) or present(40), or null when the model has none. */
    private static String command(StandInPrinter printer, CustomPrinter driver, boolean cut) {
        try {
            if (cut) driver.cut(0); else driver.present(40);
            return hex(printer.printed());
        } catch (CustomException e) {
            return null;
        } finally {
            printer.clearPrinted();
        }
    }

    private static Object call(Object bridge, String name, Object... args) {
        try {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name)) return m.invoke(bridge, args);
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(s.length() == 0 ? "" : " ").append(String.format("%02x", x));
        return s.toString();
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
