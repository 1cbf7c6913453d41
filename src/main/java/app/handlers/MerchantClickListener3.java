/*
 * Click handler for the DetailMerchant screen, with behaviour picked by the action code given at
 * construction. Action 0 shows the loading overlay and starts a background runnable. Action 1
 * contacts the merchant's phone number through a messaging app if one is installed, and falls back
 * to SMS otherwise. Any other action hides the loading overlay.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.DetailMerchant;
import com.lordedor.indojek.R;

public final class MerchantClickListener3 implements View.OnClickListener {
    /**
     * Host activity; it supplies the phone number, the loading overlay, and the Context used for
     * intents and toasts.
     */
    public final DetailMerchant merchant;
    public final int action;

    public MerchantClickListener3(DetailMerchant merchant, int action) {
        this.merchant = merchant;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // The overlay is shown before the thread starts; hiding it is left to other code,
                // such as this class's default case.
                merchant.loadingDialog.setVisibility(View.VISIBLE);
                Thread t = new Thread(new androidx.activity.b_2(merchant, 8));
                t.start();
                break;
            case 1: { // whatsAppClickListener
                // With an empty phone number the click does nothing.
                if (!merchant.phoneNumber.equals("")) {
                    boolean whatsappInstalled = true;
                    try {
                        // Two package names are probed, and the app counts as installed if either
                        // resolves; any other error counts as not installed.
                        try {
                            merchant.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            try {
                                merchant.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                            } catch (PackageManager.NameNotFoundException ex) {
                                whatsappInstalled = false;
                            }
                        }
                    } catch (Exception e) {
                        whatsappInstalled = false;
                    }
                    if (whatsappInstalled) {
                        try {
                            String url = "https://api.whatsapp.com/send?phone=" + merchant.phoneNumber;
                            merchant.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            // Leaves the switch only when the view intent started. If no activity
                            // handles it, control falls through to the SMS path below.
                            break;
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                    try {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        // The first SMS attempt uses the legacy mms-sms type with the number as an
                        // extra. If nothing handles it, a SENDTO smsto: URI with the encoded
                        // number is tried, and a toast is the last resort.
                        smsIntent.setDataAndType(Uri.parse("smsto:"), "vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", merchant.phoneNumber);
                        merchant.startActivity(smsIntent);
                    } catch (android.content.ActivityNotFoundException i) {
                        try {
                            Intent iSMS = new Intent(Intent.ACTION_SENDTO);
                            iSMS.setData(Uri.parse("smsto:" + Uri.encode(merchant.phoneNumber)));
                            merchant.startActivity(iSMS);
                        } catch (android.content.ActivityNotFoundException j) {
                            Toast.makeText(merchant, merchant.getResources().getString(R.string.ErrSMSFunctionUnavalibale), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            default:
                merchant.loadingDialog.setVisibility(View.GONE);
                break;
        }
    }
}
