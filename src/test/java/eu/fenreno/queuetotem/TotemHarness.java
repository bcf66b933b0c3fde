package eu.fenreno.queuetotem;

import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import standin.StandInPrinter;
import standin.StandInUsbConnection;

/**
 * The totem app as its host starts it: the stand-in printer on USB first, then MainActivity; the
 * page's part is played by calling the bridge it registered, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TotemHarness {

    /** An id of Vkp80Driver, a model whose cut(0) and present(n) both write a command. */
    static final int VKP80 = 0x5d;

    /**
     * Replaced by every start, so leave can reach only the latest activity.
     */
    ActivityController<MainActivity> controller;
    StandInPrinter printer;
    UsbDevice device;

    /** Starts the app, with the stand-in of that model on USB first, or with no printer (null). */
    MainActivity start(Integer model) {
        if (model != null) {
            printer = new StandInPrinter(model);
            // The device is attached before buildActivity, so it is there when the activity looks
            // for a printer.
            device = StandInUsbConnection.attach(RuntimeEnvironment.getApplication(), printer);
        }
        // setup takes the activity through create, start and resume before returning.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    WebView webView() {
        // Relies on the WebView being the first child of the activity's content frame.
        return (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    ShadowWebView shadowWebView() {
        return Shadows.shadowOf(webView());
    }

    WebViewManager.TotemJavaScriptInterface bridge() {
        // Null once the interface has been removed.
        return (WebViewManager.TotemJavaScriptInterface) shadowWebView().getJavascriptInterface("AndroidBridge");
    }

    /** Runs the call on a background thread, as the WebView does, then the main looper. */
    void fromPage(Runnable call) {
        Thread t = new Thread(call);
        t.start();
        try {
            // Waits at most 20 seconds; a call still running after that is left behind and the
            // test goes on.
            t.join(20000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what the call posted to the main thread before the test looks at the results.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints a ticket from the page; the script the WebView evaluated afterwards. */
    String print(String json) {
        WebViewManager.TotemJavaScriptInterface bridge = bridge();
        fromPage(() -> bridge.printTicket(json));
        return shadowWebView().getLastEvaluatedJavascript();
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves no driver reading from the next test's stand-in. */
    @After
    public void leave() {
        // Skips tests that already destroyed the activity, so destroy is never called twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        // After start(null) printer was never set, so null is what gets passed here.
        StandInUsbConnection.detach(printer);
    }
}
