/*
 * Click listener for a DetailOrder screen whose flag selects one of five actions: closing the
 * screen, reporting the order by chat or SMS, submitting a driver review, submitting a merchant
 * review, or hiding the loading overlay. The two review paths copy a rating bar and a filtered
 * text input into fields of the activity. They start a background task on a new thread only when
 * the rating is non-zero, the rating or text differs from the stored values, and driverRating
 * equals 7. Network work is handed to DetailOrderRequest or DetailOrderImageTask; this class only
 * validates, shows the overlay and starts the thread.
 */
package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.R;

import java.net.URLEncoder;

public final class DetailOrderClickListener implements View.OnClickListener {

    public final int action;
    public final DetailOrder order;

    public DetailOrderClickListener(DetailOrder activity, int flag) {
        this.action = flag;
        this.order = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final DetailOrder order = this.order;
                order.finish();
                return;
            }

            case 1: {
                final DetailOrder order = this.order;
                final Resources rs = order.getResources();
                // The report text is the localized report string, a space and the transaction id,
                // and both the chat path and the first SMS attempt use it unchanged.
                final String message = rs.getString(R.string.DetailOrderReportOrder) + " " + order.transactionId;
                boolean whatsappInstalled = true;

                // WhatsApp or WhatsApp Business must be installed
                try {
                    // If the first package lookup fails, only the business package is tried; if
                    // that second lookup fails too, the outer catch sets whatsappInstalled to
                    // false.
                    try {
                        order.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException ignored) {
                        order.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
                    }
                } catch (Exception ignored) {
                    whatsappInstalled = false;
                }

                if (whatsappInstalled) {
                    String text = "";

                    try {
                        // If encoding fails, text stays empty and the link opens with no message
                        // body.
                        text = URLEncoder.encode(message, "utf-8");
                    } catch (Exception ignored) {
                    }

                    String data = "https://api.whatsapp.com/send?phone=+620000000000&text=" + text;

                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(data));
                        order.startActivity(intent);
                        // Returning here skips the SMS fallback; if no activity handles the link,
                        // control drops through to the SMS attempts below.
                        return;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                // Fall back to the SMS app
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setDataAndType(Uri.parse("smsto:"), "vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", "+620000000000");
                    sendIntent.putExtra("sms_body", message);
                    order.startActivity(sendIntent);
                } catch(android.content.ActivityNotFoundException ex) {
                    // The second SMS attempt uses ACTION_SENDTO with only the number, so the
                    // message body is not carried; the toast appears only if this also finds no
                    // handler.
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode("+620000000000")));
                        order.startActivity(sendIntent);
                    } catch(android.content.ActivityNotFoundException innerException) {
                        final String errMessage = rs.getString(R.string.ErrSMSFunctionUnavalibale);
                        final Toast errToast = Toast.makeText(order, errMessage, Toast.LENGTH_SHORT);
                        errToast.show();
                    }
                }
                return;
            }

            case 2: {
                final DetailOrder order = this.order;
                order.distanceValue = (int) order.driverRatingBar.getRating();
                // The review text loses apostrophes and then every character outside letters,
                // digits, space, period and comma; for example "Great! It's ok" becomes "Great Its
                // ok".
                order.promoText = order.driverReviewInput.getText().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");

                // Sending needs a non-zero star count and either a count different from
                // merchantRating or text different from priceText. For example, 4 stars against a
                // stored 4 with identical text falls through to the empty-review toast.
                if ((order.distanceValue != 0) && (!String.valueOf(order.distanceValue).equals(String.valueOf(order.merchantRating)) || !order.promoText.equals(order.priceText))) {
                    // Any driverRating other than 7 shows the invalid-review toast instead of
                    // sending.
                    if (order.driverRating == 7) {
                        order.dialogLoading.setVisibility(View.VISIBLE);
                        Thread thread = new Thread(new DetailOrderRequest(order, 1));
                        thread.start();
                        return;
                    } else {
                        Toast toast = Toast.makeText(order, order.getResources().getString(R.string.DetailOrderReviewInvalid), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }

                Toast toast = Toast.makeText(order, order.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            case 3: {
                final DetailOrder order = this.order;
                // When totalText is empty or "0", the click does nothing, not even a toast.
                if (!order.totalText.equals("") && !order.totalText.equals("0")) {
                    order.rentType = (int) order.merchantRatingBar.getRating();
                    order.rentValue = order.merchantReviewInput.getText().toString().replaceAll("'", "").replaceAll("[^A-Za-z0-9 .,]", "");

                    // Same rule as the driver review, but compared against promoValue and
                    // rentNote, and the send is done by DetailOrderImageTask with flag 0.
                    if ((order.rentType != 0) && (!String.valueOf(order.rentType).equals(String.valueOf(order.promoValue)) || !order.rentValue.equals(order.rentNote))) {
                        if (order.driverRating == 7) {
                            order.dialogLoading.setVisibility(View.VISIBLE);
                            Thread thread = new Thread(new DetailOrderImageTask(order, 0));
                            thread.start();
                            return;
                        } else {
                            Toast toast = Toast.makeText(order, order.getResources().getString(R.string.DetailOrderReviewInvalid), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                    }

                    Toast toast = Toast.makeText(order, order.getResources().getString(R.string.OthersReviewEmpty), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                return;
            }

            default: {
                this.order.dialogLoading.setVisibility(View.GONE);
                return;
            }
        }
    }
}
