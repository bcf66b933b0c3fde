/*
 * Shows a full-screen WebView that loads the URL held in the totem_url string resource.
 * WebViewManager sets up the view before loading and is told to clean up when the activity is
 * destroyed.
 */
package eu.fenreno.queuetotem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    private WebViewManager webViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        webViewManager = new WebViewManager(this);
        // Setup runs before loadUrl, so the first page load already uses whatever setupWebView
        // configures.
        webViewManager.setupWebView(webView);
        webView.loadUrl(getString(R.string.totem_url));
    }

    @Override
    protected void onDestroy() {
        webViewManager.cleanup();
        super.onDestroy();
    }
}
