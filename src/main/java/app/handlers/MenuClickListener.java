/*
 * Dispatches clicks on the Account screen by mode. Some modes move to Home, Inbox, EditAccount or
 * DriverSubscribe, some show Account's own dialogs, share text, open fixed web pages or a language
 * picker, and by default it opens the battery optimisation settings. Navigation branches finish
 * Account after starting the next screen, so it does not remain in the back stack. Branches that
 * call Account dialogs or start external intents swallow exceptions, so with no app able to handle
 * an intent the click just does nothing.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.DriverSubscribe;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.Home;
import com.lordedor.indojek.Inbox;
import com.lordedor.indojek.R;

public final class MenuClickListener implements View.OnClickListener {
    public final Account account;
    public final int mode;
    public MenuClickListener(Account account, int mode) {
        this.mode = mode;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case 0:
                Account account = this.account;
                Intent intent = new Intent(account, Home.class);
                account.startActivity(intent);

                // Passing 0 for both animations switches off the screen transition. Modes 0 and 7
                // do this, while modes 8 and 10 keep the default animation.
                account.overridePendingTransition(0, 0);
                account.finish();
                return;
            case 1:
                account = this.account;
                try{
                    account.showClearCacheDialog();
                }catch (Exception exception){

                }
                return;
            case 2:
                account = this.account;
                try{
                    account.showSignOutAllDialog();
                }catch (Exception exception){

                }
                return;
            case 3:
                account = this.account;
                try{
                    // Sends plain text whose subject and body come from string resources, through
                    // a chooser titled with R.string.AccountShareTitle so the user picks the
                    // target app.
                    Intent t = new Intent(android.content.Intent.ACTION_SEND);
                    t.setType("text/plain");
                    String t_share = account.getResources().getString(R.string.AccountShareBody);
                    String t_share_s = account.getResources().getString(R.string.AccountShareSubject);
                    String t_share_t = account.getResources().getString(R.string.AccountShareTitle);
                    t.putExtra(android.content.Intent.EXTRA_SUBJECT, t_share_s);
                    t.putExtra(android.content.Intent.EXTRA_TEXT, t_share);
                    account.startActivity(Intent.createChooser(t, t_share_t));
                }catch (Exception exception){

                }
                return;
            case 4:
                account = this.account;
                try{
                    String url = "https://www.facebook.com/example.page";
                    // ACTION_VIEW with an http URI opens whichever app handles web links; with
                    // none installed, startActivity throws and the catch ignores it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    account.startActivity(i);
                }catch (Exception exception){

                }
                return;
            case 5:
                account = this.account;
                try{
                    String url = "https://www.company.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    account.startActivity(i);
                }catch (Exception exception){

                }
                return;
            case 6:
                account = this.account;
                try{
                    account.showEmergencyDialog();
                }catch (Exception exception){

                }
                return;
            case 7:
                account = this.account;
                intent = new Intent(account, Inbox.class);
                account.startActivity(intent);
                account.overridePendingTransition(0, 0);
                account.finish();
                return;
            case 8:
                account = this.account;
                intent = new Intent(account, EditAccount.class);
                // Passes the integer extra "mode" set to 2 to EditAccount; the other screens
                // started here get no extras.
                intent.putExtra("mode",2);
                account.startActivity(intent);
                account.finish();
                return;
            case 9:
                account = this.account;
                AlertDialog.Builder languageDialog;
                // Built on a Holo light dialog theme without an action bar. The items come from
                // R.array.ArrayOpsiLanguage, and the chosen index goes to AccountDialogListener in
                // mode 1.
                languageDialog = new AlertDialog.Builder((Context) account, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                languageDialog.setTitle(account.getResources().getString(R.string.DialogOpsiLanguageTitle));
                languageDialog.setItems(account.getResources().getStringArray(R.array.ArrayOpsiLanguage), new AccountDialogListener(account, 1));
                AlertDialog dialog = languageDialog.create();
                // The window background is replaced after create() and before show(), since
                // getWindow() is only populated once the dialog exists.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
                return;
            case 10:
                account = this.account;
                intent = new Intent(account, DriverSubscribe.class);
                account.startActivity(intent);
                account.finish();
                return;
            default:
                account = this.account;
                try {
                    // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS exists from API 23. On older
                    // devices the click does nothing and Account stays open.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Intent bateryIntent = new Intent();
                        bateryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        account.startActivity(bateryIntent);
                        // Account finishes only after the settings screen has started; if
                        // startActivity throws, finish is skipped.
                        account.finish();
                    }
                }catch (Exception exception){

                }
        }
    }
}
