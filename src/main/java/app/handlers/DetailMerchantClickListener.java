/*
 * Click handler for the merchant detail screen, chosen by mode: 0 closes the screen, 1 calls the
 * merchant when a phone number is set, and any other value sends a report text naming the
 * merchant's phone and ID. The report tries WhatsApp first, then an SMS compose screen with the
 * text filled in, then a bare SMS screen. A toast appears only when all three fail.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.DetailMerchant;
import com.lordedor.indojek.R;

import java.net.URLEncoder;

public final class DetailMerchantClickListener implements View.OnClickListener {

    public final DetailMerchant merchant;

    public final int mode;

    public DetailMerchantClickListener(DetailMerchant merchant, int mode) {
        this.mode = mode;
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        // Becomes 1 only when one of the two WhatsApp packages is found on the device.
        int i = 0;
        PackageManager pm;
        String wsText;

        switch (mode){
            case 0:
            merchant.finish();
                break;
            case 1:
                // An empty phone number makes the tap do nothing.
                if ((!merchant.phoneNumber.equals("")))
                    merchant.callPhone();
                break;
            default:
                wsText = merchant.getResources().getString(R.string.DetailMerchantReportMerchant) + " " + merchant.phoneCache + " (ID " + merchant.merchantId + ")";

                try {
                    pm = merchant.getPackageManager();
                    try {
                        pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The business package is checked only when the regular one is missing; if
                        // both are missing, the outer catch leaves i at 0.
                        pm.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                    }
                    i = 1;
                } catch (Exception e) {
                }
                if (i == 1){
                    String encoded = "";
                    try {
                        // If encoding fails, the link is sent with an empty text.
                        encoded = URLEncoder.encode(wsText, "utf-8");
                    } catch (Exception ignored) {
                    }
                    //whatsapp installed
                    try {
                        String url = "https://api.whatsapp.com/send?phone=+6280000000000&text=" + encoded;
                        merchant.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // Returning here skips the SMS fallbacks; if no activity handles the link,
                        // control falls through to them.
                        return;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                // try message
                try {
                    // SMS with message
                    Intent SMSIntent = new Intent(Intent.ACTION_VIEW);
                    SMSIntent.setDataAndType(Uri.parse("smsto:"), "vnd.android-dir/mms-sms");
                    SMSIntent.putExtra("address", "+6280000000000");
                    SMSIntent.putExtra("sms_body", wsText);
                    merchant.startActivity(SMSIntent);
                } catch (android.content.ActivityNotFoundException ex2) {
                    // This second attempt drops the prefilled body and only addresses the
                    // recipient.
                    try {
                        // Send to sms app without message
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("smsto:" + Uri.encode("+6280000000000")));
                        merchant.startActivity(sendIntent);
                    } catch (android.content.ActivityNotFoundException ex1) {
                        // Reached only when neither SMS intent finds an activity; wsText is reused
                        // to hold the error message.
                        Resources r = merchant.getResources();
                        wsText =  r.getString(R.string.ErrSMSFunctionUnavalibale);
                        Toast.makeText(merchant, wsText, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }
}
