/*
 * Connects a web app running in a WebView to a USB ticket printer. setupWebView configures the
 * WebView and registers TotemJavaScriptInterface under the name AndroidBridge. Page code calls
 * printTicket with a JSON string, and handlePrintRequest checks it against the printer state.
 * printTicketContent unpacks the data and hands it to CustomUsbService, and notifyPrintResult
 * reports back by calling window.onPrintResult on the UI thread. The printer service is created
 * and connected in the constructor, but webView is only set by setupWebView, so results reach the
 * page only after that call; cleanup releases both and nulls them.
 */
package eu.fenreno.queuetotem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.fenreno.queuetotem.printers.CustomUsbService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager {
    private static final String TAG = "WebViewManager";
    private static final String JS_BRIDGE_NAME = "AndroidBridge";

    /**
     * Must be an Activity, because closeApp casts it; it is also handed to the printer service.
     */
    private Context context;
    private WebView webView;
    /**
     * Null after cleanup; the print entry points check it before it is used.
     */
    private CustomUsbService printerService;

    // Interface JavaScript per comunicazione Vue.js ↔ Android
    public class TotemJavaScriptInterface {

        /**
         * Only methods marked with this annotation are visible to page JavaScript, and they run on
         * a WebView background thread rather than the UI thread, which is why UI work is handed to
         * the main thread elsewhere.
         */
        @JavascriptInterface
        public void printTicket(String ticketData) {
            Log.d(TAG, "Print ticket request received: " + ticketData);
            // The whole print runs synchronously on the bridge thread; the outcome comes back
            // later through window.onPrintResult, not as a return value.
            handlePrintRequest(ticketData);
        }

        @JavascriptInterface
        public void showMessage(String message) {
            Log.d(TAG, "Message from Vue.js: " + message);
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            return "{'model': '" + Build.MODEL + "', 'version': '" + Build.VERSION.RELEASE + "'}";
        }

        @JavascriptInterface
        public void requestFullscreen() {
            Log.d(TAG, "Fullscreen requested from Vue.js");
        }

        // Metodi stampante usando CustomUsbService

        @JavascriptInterface
        public boolean isPrinterConnected() {
            // Reports false both when no printer was found at startup and after cleanup has nulled
            // the service.
            boolean connected = printerService != null && printerService.isConnected();
            Log.d(TAG, "Printer connection status: " + connected);
            return connected;
        }

        @JavascriptInterface
        public void closeApp() {
            // finish must run on the UI thread, hence the runOnUiThread hop; the cast throws
            // ClassCastException if the constructor was given a context that is not an Activity.
            Log.d(TAG, "Close app requested from Vue.js");
            ((Activity) context).runOnUiThread(() -> ((Activity) context).finish());
        }
    }

    // Client personalizzato per gestire eventi WebView
    private class TotemWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "Loading started: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The startup script runs after every finished load, including reloads and later
            // navigations within the WebView.
            Log.d(TAG, "Loading finished: " + url);

            // Inject script iniziale dopo il caricamento
            injectStartupScript(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e(TAG, "WebView error: " + error.getDescription() + " (Code: " + error.getErrorCode() + ")");

            // Mostra pagina di errore se il caricamento principale fallisce
            if (request.isForMainFrame()) {
                // Reached only for main-frame failures; failed sub-resources such as images are
                // only logged and the page stays as it is.
                String errorPage = createErrorPage(error.getDescription().toString(), error.getErrorCode());
                // loadData swaps the whole document for the error page, so the web app is no
                // longer shown.
                view.loadData(errorPage, "text/html", "UTF-8");
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Metodo per API < 23
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "WebView error (legacy): " + description + " (Code: " + errorCode + ")");

            // Unlike the newer overload, this one has no main-frame check and shows the error page
            // for every error it receives.
            String errorPage = createErrorPage(description, errorCode);
            view.loadData(errorPage, "text/html", "UTF-8");
        }
    }

    public WebViewManager(Context context) {
        this.context = context;

        // Inizializza CustomUsbService
        this.printerService = new CustomUsbService(context);
        // The connection is attempted here, before any page exists; if no printer is found,
        // isPrinterConnected reports false and print requests are answered with a failure message.
        this.printerService.initialize();
    }

    public void setupWebView(WebView webView) {
        // Stored so that notifyPrintResult and cleanup can reach it; until this call, print
        // results are dropped.
        this.webView = webView;

        // Configurazione WebSettings ottimizzata per totem
        WebSettings settings = webView.getSettings();

        // Abilita funzionalità essenziali
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // With overview mode, the page is laid out from its viewport meta tag and scaled to fit
        // the screen.
        settings.setUseWideViewPort(true);

        // Configurazioni per tablet touch screen
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);

        // Configurazioni performance
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        // Configurazioni cache per offline/performance
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        // Imposta client personalizzato
        webView.setWebViewClient(new TotemWebViewClient());

        // Aggiungi interfaccia JavaScript
        webView.addJavascriptInterface(new TotemJavaScriptInterface(), JS_BRIDGE_NAME);

        // Objects added with addJavascriptInterface appear in page JavaScript only from the next
        // load, so setupWebView must run before the page URL is loaded.
        Log.d(TAG, "WebView configured successfully");
    }

    private void injectStartupScript(WebView webView) {
        // Logs to the page console and, if the bridge exists, calls showMessage, which only writes
        // to logcat; that log entry shows that calls from the page to native code work.
        String startupScript = "javascript:(function() {" +
                "console.log('Android WebView bridge ready');" +
                "if (window.AndroidBridge) {" +
                "    window.AndroidBridge.showMessage('Bridge initialized successfully');" +
                "}" +
                "})()";

        // The null callback discards the script's result.
        webView.evaluateJavascript(startupScript, null);
    }

    private String createErrorPage(String errorMessage, int errorCode) {
        return "<html><head>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<style>" +
                "body { font-family: Arial, sans-serif; text-align: center; padding: 50px; background-color: #f5f5f5; }" +
                ".error-container { background: white; padding: 30px; border-radius: 10px; box-shadow: 0 2px 10px rgba(0,0,0,0.1); }" +
                "h2 { color: #e74c3c; margin-bottom: 20px; }" +
                "p { color: #7f8c8d; line-height: 1.6; }" +
                ".error-code { background: #ecf0f1; padding: 10px; border-radius: 5px; font-family: monospace; }" +
                "</style></head><body>" +
                "<div class='error-container'>" +
                "<h2>Connection Error</h2>" +
                "<p>Unable to load the totem application.</p>" +
                "<div class='error-code'>Error: " + errorMessage + " (Code: " + errorCode + ")</div>" +
                "<p>Please check your network connection and try again.</p>" +
                "</div></body></html>";
    }

    private void handlePrintRequest(String ticketData) {
        Log.i(TAG, "Print request received: " + ticketData);

        // Rejecting early here lets printTicketContent call printerService without a null check of
        // its own.
        if (printerService == null || !printerService.isConnected()) {
            Log.e(TAG, "Cannot print: printer not connected");
            notifyPrintResult(false, "Printer not connected");
            return;
        }

        // printTicketContent catches its own exceptions and returns false, so most failures arrive
        // here as success == false and are reported as "Print failed".
        try {
            // Parse JSON data dalla WebView Vue.js
            boolean success = printTicketContent(ticketData);

            if (success) {
                Log.i(TAG, "Ticket printed successfully");
                notifyPrintResult(true, "Ticket printed successfully");
            } else {
                Log.e(TAG, "Failed to print ticket");
                notifyPrintResult(false, "Print failed");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error printing ticket", e);
            // getMessage() may be null, in which case the page receives the text "Error: null".
            notifyPrintResult(false, "Error: " + e.getMessage());
        }
    }

    private boolean printTicketContent(String ticketData) {
        try {
            // Throws JSONException for input that is not a JSON object; it is caught below and
            // reported as a failed print.
            JSONObject json = new JSONObject(ticketData);

            String queueName = json.optString("queueName", "QUEUE");
            // Seat and number are concatenated: queueSeat "B" with ticketNumber "17" gives "B17";
            // with neither key present the result is "000", because the seat defaults to empty.
            String ticketNumber = json.optString("queueSeat", "")+json.optString("ticketNumber", "000");
            // optInt gives 0 when the key is missing or its value cannot be converted to a number.
            int peopleWaiting = json.optInt("peopleInQueue", 0);
            String timestamp = json.optString("timestamp", "");

            // Log dei dati ricevuti dalla Vue.js webapp
            Log.d(TAG, String.format("Preparing ticket - Queue: %s, Number: %s, Waiting: %d",
                    queueName, ticketNumber, peopleWaiting));


            // Formatta timestamp in italiano
            String formattedTimestamp = "";
            // An empty or absent timestamp stays empty, which makes printTicket skip the timestamp
            // line.
            if (!timestamp.isEmpty()) {
                formattedTimestamp = formatTimestampItalian(timestamp);
            }

            // Usa CustomUsbService per stampare il ticket
            boolean success = printerService.printTicket(
                    queueName,
                    ticketNumber,
                    peopleWaiting,
                    formattedTimestamp
            );

            return success;

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing ticket JSON: " + e.getMessage(), e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error in printTicketContent", e);
            return false;
        }
    }

    private String formatTimestampItalian(String isoTimestamp) {
        try {
            // Formato input: ISO 8601
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ITALY);
            // Both formats use the device's default time zone, so the parsed time is printed as
            // written, with no zone conversion.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY);

            // Rimuovi la parte dei millisecondi e timezone per parsing semplice
            String cleanTimestamp = isoTimestamp.replace("Z", "").split("\\.")[0];

            // Before parsing, the trailing Z is dropped and everything from the first dot is cut
            // off, so a value with milliseconds becomes yyyy-MM-ddTHH:mm:ss and is printed as
            // dd/MM/yyyy HH:mm.
            Date date = inputFormat.parse(cleanTimestamp);
            if (date != null) {
                return outputFormat.format(date);
            }

        } catch (Exception e) {
            // Fallback: estrai solo data e ora base
            try {
                // The fallback reads fixed positions of the ISO layout: characters 8-9 are the
                // day, 5-6 the month, 0-3 the year and 11-15 the hour and minute; strings shorter
                // than 16 characters fall through.
                if (isoTimestamp.length() >= 16) {
                    String datePart = isoTimestamp.substring(8, 10) + "/" +
                            isoTimestamp.substring(5, 7) + "/" +
                            isoTimestamp.substring(0, 4);
                    String timePart = isoTimestamp.substring(11, 16);
                    return datePart + " " + timePart;
                }
            } catch (Exception ignored) {}
        }

        // The input comes back unchanged when both parsing and the positional fallback fail.
        return isoTimestamp;
    }

    private void notifyPrintResult(boolean success, String message) {
        // Notifica il risultato della stampa alla Vue.js webapp
        if (webView != null) {
            // WebView methods must be called on the UI thread, while this code is reached from the
            // bridge thread, so post queues the work there.
            webView.post(() -> {
                // cleanup() may have run since the post: the page is gone, and webView is null.
                if (webView == null) return;
                // JSONObject.quote turns the message into a quoted, escaped JavaScript string
                // literal and %b writes true or false, so the page receives, for example,
                // {success: false, message: "Printer not connected"}.
                String script = String.format(
                        "javascript:if(window.onPrintResult) { " +
                                "window.onPrintResult({success: %b, message: %s}); }",
                        success, JSONObject.quote(message)
                );
                webView.evaluateJavascript(script, null);
            });
        }
    }

    public void cleanup() {
        // Cleanup risorse stampante
        if (printerService != null) {
            printerService.disconnect();
            // With the service nulled, isPrinterConnected returns false and handlePrintRequest
            // refuses any further print.
            printerService = null;
        }

        if (webView != null) {
            // Removing the bridge before destroy detaches page code from this object.
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
    }
}
