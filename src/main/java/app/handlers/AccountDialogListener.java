/*
 * Handles item clicks in dialogs shown by the Account activity, with the branch fixed by the
 * action code given at construction. Code 0 shows the loading overlay and starts work on a new
 * thread. Code 1 stores a slot choice in the host's database, then restarts in a language taken
 * from a counter read back from it. Every other code treats the chosen item as a contact channel:
 * call, SMS, WhatsApp or email. All branches except code 0 dismiss the dialog first.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.activity.b_2;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.R;

public final class AccountDialogListener implements DialogInterface.OnClickListener {

    public AccountDialogListener(Account host, int tag) {
        this.action = tag;
        this.host = host;
    }

    public final int action;
    public final Account host;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                Account host = this.host;
                host.loadingOverlay.setVisibility(View.VISIBLE);
                new Thread(new b_2(host, 6)).start();
                break;
            }
            case 1: {
                Account host = this.host;
                dialog.dismiss();
                // Only items 0 and 1 are acted on. Any other index returns after dismissing,
                // leaving the database untouched and skipping the restart.
                if (which == 0) {
                    host.database.openDatabase();
                    host.database.setSlotB("1");
                } else if (which == 1) {
                    host.database.openDatabase();
                    host.database.setSlotB("2");
                } else {
                    return;
                }
                // The database is closed after the write and reopened only to read the counter, so
                // it is closed again before the restart.
                host.database.close();
                host.database.openDatabase();
                int counter = host.database.getCounterValue();
                host.database.close();
                // The language follows the stored counter, not the item index. A counter of 2
                // gives "en", and any other value, 1 included, gives "in".
                String lang = (counter == 2) ? "en" : "in";
                host.changeLanguageAndRestart(lang);
                break;
            }
            default: {
                Account host = this.host;
                dialog.dismiss();
                if (which == 0) {
                    host.callCustomerService();
                } else if (which == 1) {
                    host.sendSms();
                } else if (which == 2) {
                    // Use WhatsApp (regular or business) when installed, otherwise fall back to SMS.
                    boolean hasWhatsapp = false;
                    try {
                        // The regular package is checked first, and the business package only when
                        // the first is not found. A hit on either sets hasWhatsapp.
                        try {
                            host.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                            hasWhatsapp = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            try {
                                host.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                                hasWhatsapp = true;
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (hasWhatsapp) {
                        try {
                            Intent wa = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+620000000000"));
                            host.startActivity(wa);
                        } catch (ActivityNotFoundException ignored) {
                            host.sendSms();
                        }
                    } else {
                        host.sendSms();
                    }
                } else if (which == 3) {
                    // Sending with the message/rfc822 type makes the chooser offer mail apps. Any
                    // failure to start it is ignored.
                    try {
                        Intent mail = new Intent(Intent.ACTION_SEND);
                        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        mail.putExtra(Intent.EXTRA_SUBJECT, host.getResources().getString(R.string.AccountFeedbackEmailSubject));
                        mail.setType("message/rfc822");
                        host.startActivity(Intent.createChooser(mail, host.getResources().getString(R.string.AccountFeedbackDialogTitle)));
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
    }

}
