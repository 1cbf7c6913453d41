/*
 * Handles clicks on the ChooseMenu screen, and the mode fixed at construction picks the action.
 * Mode 0 marks the screen as exiting and finishes it. Mode 1 shows the loading overlay and starts
 * a ChooseMenuTask on a new thread. Mode 2 builds an HTML order summary and shows it in a dialog.
 * Any other mode hides the overlay. All state that is read or written lives on the shared
 * ChooseMenu instance.
 */
package app.handlers;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.R;

import java.util.Locale;

public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime; 0, 1 and 2 select their cases, and every other value
     * falls to the branch that hides the overlay.
     */
    public final int mode;
    public final ChooseMenu menu;

    public ActivityClickListener(ChooseMenu menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ChooseMenu menu = this.menu;
                try {
                    // The flag is set before finish(), so it already reads TRUE when the
                    // activity's shutdown callbacks run.
                    menu.exiting = Boolean.TRUE;
                }
                catch (Exception exception) {
                }
                menu.finish();
                return;
            case 1:
                menu = this.menu;
                // The overlay is shown before the worker thread starts, so it is already visible
                // while ChooseMenuTask runs.
                menu.loadingDialog.setVisibility(View.VISIBLE);
                // The task runs off the UI thread with mode 0, so this click returns at once.
                new Thread(new ChooseMenuTask(menu, 0)).start();
                return;
            case 2:
                menu = this.menu;
                try {
                    if (menu.menuItems != null) {
                        // Runs before orderRowsHtml and totalPrice are read below.
                        menu.buildOrderSummary();
                        // A null menuItems or an empty row string means there is nothing to show,
                        // and no dialog is created.
                        if (menu.orderRowsHtml != null && !menu.orderRowsHtml.equals("")) {
                            Dialog dialog = new Dialog(menu);
                            dialog.requestWindowFeature(1);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.setContentView(R.layout.inc_dialog_webview);
                            menu.webView = (WebView) dialog.findViewById(R.id.WVKonten);
                            // The listener returns true, so a long press on the summary triggers
                            // no default action; long clicks and haptic feedback are also turned
                            // off.
                            menu.webView.setOnLongClickListener(new ConsumeLongClickListener(1));
                            menu.webView.setLongClickable(false);
                            menu.webView.setHapticFeedbackEnabled(false);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<html><body style='font-size:20px; min-height:200px;'><div align='center'><b>");
                            // Language code "2" selects the English labels, and any other value
                            // selects the Indonesian ones; the same test repeats for the header
                            // row and the note.
                            if (menu.languageCode.equals("2")) {
                                stringBuilder.append("REVIEW ORDER");
                            } else {
                                stringBuilder.append("DAFTAR PESANAN");
                            }
                            stringBuilder.append("</b></div><br>");
                            if (menu.languageCode.equals("2")) {
                                stringBuilder.append("<table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Quantity</b></td> <td align='center'><b>Name</b></td> <td align='center' style='white-space: nowrap'><b>Price</b></td></tr>");
                            } else {
                                stringBuilder.append("<table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Jumlah</b></td> <td align='center'><b>Nama</b></td> <td align='center' style='white-space: nowrap'><b>Harga</b></td></tr>");
                            }
                            stringBuilder.append(menu.orderRowsHtml);
                            stringBuilder.append("<tr>");
                            stringBuilder.append("<td colspan='2' align='right'><b>Total</b></td>");
                            // Groups thousands with commas in the US locale, then swaps them for
                            // dots. For example, a totalPrice of 1234567 gives "1,234,567", then
                            // "1.234.567", shown as "Rp. 1.234.567". A non-integer totalPrice
                            // makes %d throw, and the catch below then drops the whole dialog.
                            stringBuilder.append("<td align='right' style='white-space: nowrap'><b>Rp. ").append(String.format(Locale.US, "%,d", menu.totalPrice).replace(',', '.')).append("</b></td>");
                            stringBuilder.append("</tr></table>");
                            if (menu.languageCode.equals("2")) {
                                stringBuilder.append("<div style='font-size:12px; text-align:justify;'>NOTE :<br>The estimated price above will be updated if you change the order or if the merchant has updated the price.</div>");
                            } else {
                                stringBuilder.append("<div style='font-size:12px; text-align:justify;'>CATATAN :<br>Perkiraan harga diatas akan berubah jika anda mengubah pesanan atau jika merchant mengubah harga.</div>");
                            }
                            stringBuilder.append("</body></html>");
                            String htmlString = stringBuilder.toString();
                            // The page is loaded from the built string with empty base and history
                            // URLs, so it cannot resolve relative links.
                            menu.webView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
                            ((ImageButton)dialog.findViewById(R.id.BTBack)).setOnClickListener(new DialogDismissListener(dialog, 0));
                            dialog.show();
                        }
                    }
                }
                catch (Exception exception) {
                }
                return;
            default:
                // Hides the overlay without touching any other state on the menu.
                this.menu.loadingDialog.setVisibility(View.GONE);
        }
    }
}
