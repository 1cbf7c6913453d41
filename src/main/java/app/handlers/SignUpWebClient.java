/*
 * Handles WebView load failures on the sign-up screen by replacing the page with a centred error
 * message from resources; a finished load needs no action.
 */
package app.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordedor.indojek.R;
import com.lordedor.indojek.SignUp;

public final class SignUpWebClient extends WebViewClient {
    private final SignUp activity;

    public SignUpWebClient(SignUp activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String email = "<html><body style='font-size:20px'><div align='center'><br><br><br><br><b>"
                + activity.getResources().getString(R.string.ErrTOSCantLoadDetail)
                + "</b></div></body></html>";

        // loadData replaces the page that failed with this message in the same WebView.
        activity.webView.loadData(email, "text/html", "UTF-8");
    }
}
