/*
 * Routes clicks on the account screen to one of eleven behaviours, chosen by the action code fixed
 * at construction. Each branch uses the host Account activity to open another screen, launch an
 * outside intent, show a dialog or hide the loading overlay. Codes 0 to 9 each have their own
 * case, and every other value opens SavedLocation. Most branches that start outside apps swallow
 * exceptions, so a click with no app to handle it does nothing.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.History;
import com.lordedor.indojek.R;
import com.lordedor.indojek.SavedLocation;

/**
 * The view passed to onClick is never read, so the action code alone decides what a click does.
 */
public final class AccountClickListener implements View.OnClickListener {

    public final int action;
    public final Account activity;

    public AccountClickListener(Account activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                Account act = activity;
                try {
                    // Battery-optimization exemption exists only from API 23, so on older releases
                    // this click does nothing. An app that is not yet exempt gets the optimization
                    // dialog, and an exempt one goes on to the auto-start permission check.
                    if (Build.VERSION.SDK_INT >= 23) {
                        String pkg = act.getPackageName();
                        PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
                        boolean isIgnoring = pm.isIgnoringBatteryOptimizations(pkg);
                        if (!isIgnoring) {
                            act.showOptimizationDialog();
                        } else {
                            act.checkAutoStartPermission();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                Account act = activity;
                try {
                    act.showSignOutDialog();
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                Account act = activity;
                try {
                    // The market scheme resolves only when a store app is installed. The exception
                    // thrown otherwise is what sends control to the web fallback in the catch.
                    Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lordedor.indojek"));
                    act.startActivity(rate);
                } catch (Exception e) {
                    // No store app: open the store page in a browser instead.
                    try {
                        Intent fallback = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.lordedor.indojek"));
                        act.startActivity(fallback);
                    } catch (Exception e2) {
                    }
                }
                break;
            }
            case 3: {
                Account act = activity;
                try {
                    Intent tw = new Intent(Intent.ACTION_VIEW);
                    tw.setData(Uri.parse("https://twitter.com/sampleride/"));
                    act.startActivity(tw);
                } catch (Exception e) {
                }
                break;
            }
            case 4: {
                Account act = activity;
                try {
                    act.showContactDialog();
                } catch (Exception e) {
                }
                break;
            }
            case 5: {
                Account act = activity;
                Intent h = new Intent(act, History.class);
                act.startActivity(h);
                // Passing 0, 0 turns off the transition animation, and finishing swaps the account
                // screen for History instead of stacking History on top of it.
                act.overridePendingTransition(0, 0);
                act.finish();
                break;
            }
            case 6: {
                Account act = activity;
                // This case only hides the loading overlay and starts or stops nothing else.
                act.loadingOverlay.setVisibility(View.GONE);
                break;
            }
            case 7: {
                Account act = activity;
                Intent ed = new Intent(act, EditAccount.class);
                // EditAccount receives mode 1, and this activity finishes right after starting it.
                ed.putExtra("mode", 1);
                act.startActivity(ed);
                act.finish();
                break;
            }
            case 8: {
                Account act = activity;
                try {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    // The referral code is formatted into the share text. The subject extra gets
                    // the AccountShareBody string, while AccountShareSubject is used as the
                    // chooser title.
                    String msg = act.getResources().getString(
                            R.string.AccountShareReferral,
                            act.referralCode
                    );
                    String body = act.getResources().getString(R.string.AccountShareBody);
                    String title = act.getResources().getString(R.string.AccountShareSubject);
                    send.putExtra(Intent.EXTRA_SUBJECT, body);
                    send.putExtra(Intent.EXTRA_TEXT, msg);
                    act.startActivity(Intent.createChooser(send, title));
                } catch (Exception e) {
                }
                break;
            }
            case 9: {
                Account act = activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(act,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                builder.setTitle(act.getResources().getString(R.string.DialogOpsiModeConnection));
                String[] modes = act.getResources().getStringArray(R.array.ArrayOpsiModeConnection);
                // Picking an entry passes its index in ArrayOpsiModeConnection as which to
                // AccountDialogListener2, built with code 3.
                builder.setItems(modes, new AccountDialogListener2(act, 3));
                Dialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                break;
            }
            // Any code outside 0 to 9 ends here. This activity is not finished, so the account
            // screen stays under SavedLocation on the back stack.
            default: {
                Account act = activity;
                Intent loc = new Intent(act, SavedLocation.class);
                act.startActivity(loc);
                break;
            }
        }
    }
}
