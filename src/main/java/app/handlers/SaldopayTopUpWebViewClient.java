/*
 * Web view client for the top-up page. Whenever a load fails, it replaces the page with a short
 * centred HTML message; a page that finishes loading gets no extra handling.
 */
package app.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SaldopayTopUp;

public final class SaldopayTopUpWebViewClient extends WebViewClient {
	public final SaldopayTopUp owner;

	public SaldopayTopUpWebViewClient(SaldopayTopUp owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onPageFinished(WebView viw, String url) {}

	@Override
	public final void onReceivedError(WebView viw, int errorCode, String description, String failingUrl) {
		// if error, show the error page
		String html = "<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>" + owner.getResources().getString(R.string.ErrConnectionUnavailable) + "</b></div></body></html>";
		// Loads the message into the owner's web view as inline HTML, replacing the content of the
		// failed page.
		owner.webView.loadData(html, "text/html", "UTF-8");
	}
}
