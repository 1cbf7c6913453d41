/*
 * Handles button clicks on EditAccount, with kind choosing the action: 0 returns to Account, 1
 * validates and submits a password change, and any other kind validates and submits the profile.
 * Validation runs on the UI thread against the activity's input fields and stores the cleaned
 * values back into its fields. A valid form shows the loading overlay and hands the work to a new
 * thread. An invalid one shows a long toast for the first rule that failed.
 */
package app.handlers;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.R;

public final class EditAccountClickListener implements View.OnClickListener {
    public final int kind;

    public final EditAccount owner;

    public EditAccountClickListener(EditAccount owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                EditAccount account = owner;
                account.startActivity(new Intent(account, Account.class));
                account.finish();
                return;
            }
            case 1: {
                // Change password
                EditAccount account = owner;
                // Both inputs keep only ASCII letters and digits before they are compared, so "ab
                // c!123" becomes "abc123". The cleaned first value stays in cachedEmail.
                account.cachedEmail = account.passwordInput.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
                String status = account.retypePasswordInput.getText().toString().replaceAll("[^A-Za-z0-9]", "").trim();
                Resources resources;
                int textId;
                // Length over 5 means at least six characters after cleaning. A shorter value
                // reports ErrPasswordInvalid before the two inputs are matched.
                if (account.cachedEmail.length() > 5) {
                    if (account.cachedEmail.equals(status)) {
                        account.loadingOverlay.setVisibility(View.VISIBLE);
                        // The overlay is made visible here, on the UI thread, before the work
                        // leaves it.
                        new Thread(new androidx.activity.b_2(account, 9)).start();
                        return;
                    }
                    resources = account.getResources();
                    textId = R.string.ErrPasswordMismatch;
                } else {
                    resources = account.getResources();
                    textId = R.string.ErrPasswordInvalid;
                }
                Toast.makeText(account, resources.getString(textId), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                // Save profile
                EditAccount account = owner;
                try {
                    // The name keeps only ASCII letters and spaces, so "Ann-Marie 2" becomes
                    // "AnnMarie ".
                    account.userName = account.nameInput.getText().toString().replaceAll("[^A-Za-z ]", "");
                    account.cachedPhone = account.phoneInput.getText().toString().trim();
                    String info;
                    // Email is not read from an input here: it is the Google account's e-mail,
                    // and its FID token (password) must be non-empty.
                    if (!account.userName.equals("") && !account.retypedPassword.equals("")) {
                        String name = account.userName.replaceAll(" ", "");
                        // At least three letters are required once spaces are removed. For
                        // example, "Al  " reduces to "Al" and fails with ErrNameUnvalid.
                        if (!name.equals("") && name.length() >= 3) {
                            String email = account.retypedPassword;
                            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
                                    && !account.password.equals("")) {
                                // The phone number is optional
                                if (account.cachedPhone.equals("") || (account.cachedPhone = account.cachedPhone.replace("+62", "0")).length() >= 9
                                        && account.cachedPhone.matches("^[+]?[0-9]*$")) {
                                    account.loadingOverlay.setVisibility(View.VISIBLE);
                                    new Thread(new androidx.activity.g_2(account, 6)).start();
                                    return;
                                }
                                info = account.getResources().getString(R.string.ErrPhoneUnvalid);
                            } else {
                                info = account.getResources().getString(R.string.ErrEmailUnvalid);
                            }
                        } else {
                            info = account.getResources().getString(R.string.ErrNameUnvalid);
                        }
                    } else {
                        info = account.getResources().getString(R.string.EditAccountEmptyForm);
                    }
                    Toast.makeText(account, info, Toast.LENGTH_LONG).show();
                } catch (Exception exception) {}
                return;
            }
        }
    }
}
