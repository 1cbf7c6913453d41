/*
 * WebViewClient for DetailOrder that hands tel: links to the phone dialer instead of loading them.
 * Every other URL is left for the WebView. Both shouldOverrideUrlLoading overloads apply the same
 * check, one on a URL string and one on a WebResourceRequest.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.DetailOrder;

public final class PhoneLinkWebViewClient extends WebViewClient {

    public final DetailOrder mainActivity;

    public PhoneLinkWebViewClient(DetailOrder activity) {
        this.mainActivity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse(url));
                mainActivity.startActivity(intent);
            } catch (Exception ignored) {}
            // Returns true even if starting the dialer failed, so a tel: URL is never loaded as a
            // page.
            return true;
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse(url));
                mainActivity.startActivity(intent);
            } catch (Exception ignored) {}
            return true;
        }
        return false;
    }
}
