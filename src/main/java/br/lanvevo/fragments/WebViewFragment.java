/*
 * Builds one WebView on first request, returns it as the fragment's view and sets it up with
 * JavaScript and DOM storage on, keeping link navigation inside it. The debugOn flag, set through
 * setDebugOn, decides whether URL loads, finished pages and JavaScript console messages are
 * logged. The fragment's resume, pause and destroy callbacks are passed on to the WebView, and
 * destroy drops it so the next getWebview call builds a new one.
 */
package br.lanvevo.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.lanvevo.utils.LogUtil;

/**
 * A fragment holding one WebView (declared with a &lt;fragment&gt; tag in the layout). Pages open
 * inside it, with JavaScript and DOM storage on.
 */
public class WebViewFragment extends Fragment {

    private static final String TAG = "WebViewFragment";

    private WebView webView;
    /**
     * Read by the two anonymous clients at each callback, so changing it after the WebView exists
     * still takes effect.
     */
    private boolean debugOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same instance is returned on every call; loadUrl may already have built it before
        // the view was requested.
        return getWebview();
    }

    /**
     * The fragment's WebView, created on first use.
     */
    public WebView getWebview() {
        if (webView == null) {
            // The fragment must be attached here, because getActivity supplies the WebView's
            // context.
            webView = new WebView(getActivity());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links stay inside this WebView.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (debugOn) {
                        LogUtil.log(TAG, "onPageFinished: " + url);
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage msg) {
                    if (debugOn) {
                        LogUtil.log(TAG, "console: " + msg.message() + " (" + msg.sourceId() + ":" + msg.lineNumber() + ")");
                    }
                    // Leaves the console message's default handling and return value unchanged;
                    // logging only adds to it.
                    return super.onConsoleMessage(msg);
                }
            });
        }
        return webView;
    }

    /**
     * Logs page loads and JavaScript console messages, and enables remote WebView debugging.
     */
    public void setDebugOn(boolean debugOn) {
        this.debugOn = debugOn;
        // setWebContentsDebuggingEnabled exists only from API 19, and it is static, so it applies
        // to every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(debugOn);
        }
    }

    public void loadUrl(String url) {
        if (debugOn) {
            LogUtil.log(TAG, "loadUrl: " + url);
        }
        // Goes through getWebview, so a URL can be loaded before onCreateView has run.
        getWebview().loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // The WebView is paused before super.onPause, the reverse of onResume's order.
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so a later getWebview builds a fresh WebView instead of returning a
            // destroyed one.
            webView = null;
        }
        super.onDestroy();
    }
}
