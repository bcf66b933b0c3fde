package eu.fenreno.queuetotem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;

import app.printer.usb.UsbPrinterConnection;
import eu.fenreno.queuetotem.printers.CustomUsbService;
import printer.command.ByteUtils;
import printer.models.BasePrinter;
import printer.models.Vkp80Driver;

/** One test per job of the totem app (T1-T9 of shared/JOBS.md). */
public class MainActivityTest extends TotemHarness {

    /**
     * A full ticket as the page sends it; its ISO timestamp is expected back as 05/03/2024 14:07.
     */
    static final String TICKET = "{\"queueName\":\"Anagrafe\",\"queueSeat\":\"A\",\"ticketNumber\":\"042\","
            + "\"peopleInQueue\":3,\"timestamp\":\"2024-03-05T14:07:09\"}";
    /**
     * The literal the app passes to window.onPrintResult after a good print, matched as text
     * within the evaluated script.
     */
    static final String PRINTED = "{success: true, message: \"Ticket printed successfully\"}";

    @Test
    public void t1StartOpensTheTotemPageWithTheBridgeAndThePrinter() {
        MainActivity activity = start(VKP80);
        assertEquals(activity.getString(R.string.totem_url), shadowWebView().getLastLoadedUrl());
        assertNotNull(bridge());
        // Reads the private printerService held by the private webViewManager.
        CustomUsbService service = (CustomUsbService) field(field(activity, "webViewManager"), "printerService");
        assertTrue(service.isConnected());
        assertEquals(device.getDeviceName(), service.getCurrentDevice().getDeviceName());
    }

    @Test
    public void t2PrintTicketPrintsTheTicketAndTellsThePage() {
        start(VKP80);
        printer.clearPrinted();
        // print calls printTicket on a background thread and returns the last script the WebView
        // evaluated.
        assertTrue(print(TICKET).contains("window.onPrintResult(" + PRINTED + ")"));
        String text = printer.printedText();
        // Seat and number are joined into A042, the queue length is written as Italian text and
        // the date as day/month/year.
        for (String line : new String[]{"A042", "Anagrafe", "3 persone in attesa", "05/03/2024 14:07"}) {
            assertTrue(line + " in " + text, text.contains(line));
        }
        String raw = hex(printer.printed());
        assertTrue(raw.contains(hex(ByteUtils.toBytes(Vkp80Driver.cutFullCommand))));
        // The raster length command must be followed directly by the byte 05 somewhere in the
        // output.
        assertTrue(raw.contains(hex(ByteUtils.toBytes(Vkp80Driver.rasterLengthCommand)) + " 05"));
    }

    @Test
    public void t3IsPrinterConnectedTellsWhetherThePrinterIsThere() {
        start(null);
        assertFalse(bridge().isPrinterConnected());
        // The first activity is destroyed by hand, because start replaces controller and leave
        // destroys only the latest one.
        controller.destroy();
        start(VKP80);
        assertTrue(bridge().isPrinterConnected());
    }

    @Test
    public void t4DeviceInfoGivesModelAndRelease() {
        start(null);
        String info = bridge().getDeviceInfo();
        // The info string uses single-quoted keys, so it is matched as text.
        assertTrue(info, info.contains("'model': '" + Build.MODEL + "'"));
        assertTrue(info, info.contains("'version': '" + Build.VERSION.RELEASE + "'"));
    }

    @Test
    public void t5PageMessagesAreLoggedAndTheStartupScriptRunsAfterEachLoad() {
        start(null);
        bridge().showMessage("hello from the page");
        bridge().requestFullscreen();
        assertTrue(logged("WebViewManager", "Message from Vue.js: hello from the page"));
        assertTrue(logged("WebViewManager", "Fullscreen requested"));
        ShadowWebView shadow = shadowWebView();
        // Calling onPageFinished directly stands in for a finished load; the client must then
        // evaluate a script that calls the bridge's showMessage.
        shadow.getWebViewClient().onPageFinished(webView(), "http://localhost:8080/");
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.AndroidBridge.showMessage("));
    }

    @Test
    public void t6CloseAppFinishesTheActivity() {
        MainActivity activity = start(null);
        WebViewManager.TotemJavaScriptInterface bridge = bridge();
        // closeApp runs off the main thread as the WebView would call it, and fromPage then runs
        // the main looper so the activity can finish before the check.
        fromPage(bridge::closeApp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void t7AFailedMainFrameLoadShowsTheErrorPage() {
        start(null);
        WebViewClient client = shadowWebView().getWebViewClient();
        // An error for a request that is not the main frame loads no error page.
        client.onReceivedError(webView(), request(false), error(-6, "net::ERR_CONNECTION_REFUSED"));
        assertNull(shadowWebView().getLastLoadData());
        // Only a main-frame error replaces the page, and the page shows both the description and
        // the code.
        client.onReceivedError(webView(), request(true), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        String page = shadowWebView().getLastLoadData().data;
        assertTrue(page, page.contains("Error: net::ERR_NAME_NOT_RESOLVED (Code: -2)"));
    }

    @Test
    public void t8LeavingTheAppCleansUp() {
        MainActivity activity = start(VKP80);
        BasePrinter driver = (BasePrinter) field(field(field(activity, "webViewManager"), "printerService"), "printer");
        ShadowWebView shadow = shadowWebView();
        controller.destroy();
        // channel is read after destroy: the link must be in state 2 with its usbConnection
        // cleared.
        UsbPrinterConnection link = (UsbPrinterConnection) driver.channel;
        assertEquals(2, link.state);
        assertNull(link.usbConnection);
        // The bridge must be removed from the WebView and the WebView destroyed.
        assertNull(shadow.getJavascriptInterface("AndroidBridge"));
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void t9AnAttachedPrinterStartsTheApp() throws Exception {
        String pkg = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        // GET_META_DATA is needed for activityInfo.metaData to be filled in; without it the device
        // filter lookup below would have no bundle.
        List<ResolveInfo> found = pm.queryIntentActivities(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(pkg), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ActivityInfo info = found.get(0).activityInfo;
        assertEquals(MainActivity.class.getName(), info.name);
        assertEquals(R.xml.device_filter, info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        XmlResourceParser xml = org.robolectric.RuntimeEnvironment.getApplication().getResources().getXml(R.xml.device_filter);
        String vendor = null;
        // Walks the device filter XML; if several usb-device tags exist, the last one's vendor-id
        // is the one kept.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.START_TAG && xml.getName().equals("usb-device")) {
                vendor = xml.getAttributeValue(null, "vendor-id");
            }
        }
        assertEquals("3540", vendor);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // %02x on a Byte prints two unsigned digits, so -1 gives ff. Bytes are joined by spaces,
        // e.g. {0x1b, 0x40} gives "1b 40", so a command's hex can be searched for inside the whole
        // output's hex.
        for (byte x : b) s.append(s.length() == 0 ? "" : " ").append(String.format("%02x", x));
        return s.toString();
    }

    static WebResourceRequest request(boolean mainFrame) {
        // The client under test needs only the URL and the main-frame flag; the other getters
        // return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:8080/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static WebResourceError error(int code, String text) {
        // Carries just the code and description that the error page prints.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return text; }
        };
    }
}
