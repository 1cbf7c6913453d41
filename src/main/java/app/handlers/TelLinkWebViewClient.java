/*
 * WebViewClient for the OrderOnProcess screen that sends tel: links to the dialer and lets the
 * WebView load every other URL itself.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.OrderOnProcess;

// Membuka dialer untuk link tel:, link lain dimuat WebView seperti biasa.
public final class TelLinkWebViewClient extends WebViewClient {
    public final OrderOnProcess orderActivity;

    public TelLinkWebViewClient(OrderOnProcess orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Returning false hands non-tel URLs back to the WebView for normal loading.
        if (!url.startsWith("tel:")) return false;
        final OrderOnProcess app = orderActivity;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            app.startActivity(intent);
        } catch (Exception e) {
        }
        // True is returned even if starting the dialer failed, so the WebView never tries to load
        // a tel: URL itself.
        return true;
    }

    // Fallback untuk platform API lama yang cuma kasih String (bukan WebResourceRequest)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("tel:")) return false;
        final OrderOnProcess app = orderActivity;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            app.startActivity(intent);
        } catch (Exception e) {
        }
        return true;
    }
}
