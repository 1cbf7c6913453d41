/*
 * A WebViewClient for SaldopayWithdraw that replaces a failed page load with a local error page.
 */
package app.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayWithdraw;

public final class WithdrawWebClient extends WebViewClient {
    public final SaldopayWithdraw kind;

    public WithdrawWebClient(SaldopayWithdraw kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onPageFinished(WebView view, String str) {
    }

    @Override
    public final void onReceivedError(WebView view, int s, String b, String u) {
        // Loads inline HTML in place of the failed page, showing the connection-unavailable string
        // in bold and centred below four line breaks.
        kind.infoWebView.loadData("<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>" + kind.getResources().getString(R.string.ErrConnectionUnavailable) + "</b></div></body></html>", "text/html", "UTF-8");
    }
}
