/*
 * WebViewClient for PoinRewards that replaces the page with a centered, bold
 * connection-unavailable message whenever a load error is reported; finished pages need no
 * handling.
 */
package app.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.PoinRewards;
import com.lordedor.indojek.R;

public final class ErrorPageWebViewClient extends WebViewClient {

    public final PoinRewards mainActivity;

    public ErrorPageWebViewClient(PoinRewards activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The text comes from the ErrConnectionUnavailable resource, so it follows the app's
        // locale.
        mainActivity.webView.loadData("<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>" + mainActivity.getResources().getString(R.string.ErrConnectionUnavailable) + "</b></div></body></html>", "text/html", "UTF-8");
    }
}
