/*
 * Applies a server reply to a DetailOrder screen, writing both its views and its public fields.
 * Mode 0 handles the reply to a merchant subscribe toggle. Any other mode loads the order detail:
 * it copies the JSON fields into DetailOrder, picks a layout from "tipe", builds an HTML summary
 * for the web view, computes the total, sets up the driver and merchant rating panels, and finally
 * calls drawRoute. Both branches read res_code the same way: 0 shows res_message, 1 applies the
 * data, 9 resets stored settings and returns to Main. The detail load seeds detail.status from
 * "favorited_merchant", and the toggle only flips that value, so a detail load has to land before
 * any toggle reply.
 */
package app.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.indojek.DetailOrder;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Response handlers for DetailOrder.
 *
 * Modes:
 * 0 — merchant subscribe toggle
 * other — order detail load
 */
public final class DetailOrderResponse implements Runnable {
    /**
     * Only 0 selects the toggle branch. Every other value, including 1, runs the order-detail
     * branch, because default shares its body with case 1.
     */
    public final int mode;
    /**
     * run reads and writes this activity's views, so it has to be posted to the UI thread.
     */
    public final DetailOrder detail;
    /**
     * This is the raw response body. Text that is not valid JSON throws: mode 0 ignores the error
     * silently, and other modes print its stack trace.
     */
    public final String json;

    public DetailOrderResponse(DetailOrder detail, String json, int mode) {
        this.mode = mode;
        this.detail = detail;
        this.json = json;
    }

    @Override
    public void run() {
        DetailOrder detail = this.detail;
        String json = this.json;
        switch (mode) {
            case 0:
                /**
                 * Merchant subscribe toggle response
                 **/
                try {
                    // The loading overlay is hidden before parsing, so it goes away even when the
                    // body is malformed. In this branch every exception is swallowed without a
                    // message, which leaves status and the button as they were.
                    detail.dialogLoading.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.has("res_code")) {
                        // getString turns a numeric res_code into text before parseInt. A
                        // non-numeric code throws, and any code other than 0, 1 or 9 is ignored.
                        int resCode = Integer.parseInt(jObj.getString("res_code"));
                        switch (resCode) {
                            case 0:
                                // Show server message
                                Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                // On success the state is simply flipped. status must already
                                // match the button when the request was sent, or the icon ends up
                                // inverted.
                                if (detail.status == 0) {
                                    detail.status = 1;
                                    detail.subscribeMerchantButton.setImageResource(R.mipmap.bt_subscribe_on);

                                } else {
                                    detail.status = 0;
                                    detail.subscribeMerchantButton.setImageResource(R.mipmap.bt_subscribe_off);
                                }
                                break;
                            case 9:
                                // Reset stored values and return to Main
                                detail.db.openDatabase();
                                detail.db.updateSettings("0", "0", "0");
                                detail.db.close();
                                Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                // Main is started before this activity finishes, so Back does not
                                // return to the order screen.
                                detail.startActivity(new Intent(detail, Main.class));
                                detail.finish();
                                break;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
            // The detail branch also handles every mode that is not 0.
            case 1:
                /**
                 * Order detail response
                 **/
                try {
                    detail.dialogLoading.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.has("res_code")) {
                        int resCode = Integer.parseInt(jObj.getString("res_code"));
                        switch (resCode) {
                            case 0:
                                // Show server message
                                Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // Variabel Success
                                int itemId = Integer.parseInt(jObj.getString("tipe"));
                                // driverRating holds the order's "status" code. Below, 7 and 8
                                // select the rental response text, and 7 also enables the rating
                                // inputs and the merchant panel.
                                detail.driverRating = Integer.parseInt(jObj.getString("status"));
                                // remarks holds "id_driver". The driver panel is skipped when it
                                // equals "0".
                                detail.remarks = jObj.getString("id_driver");
                                String driverName = jObj.getString("name_driver");
                                String fromAddress = jObj.getString("from_address");
                                detail.fromLatitude = jObj.getString("from_latitude");
                                detail.fromLongitude = jObj.getString("from_longitude");
                                String toAddress = jObj.getString("to_address");
                                detail.toLatitude = jObj.getString("to_latitude");
                                detail.toLongitude = jObj.getString("to_longitude");
                                // The second-stop row becomes visible further down only when
                                // stopAddress is non-empty.
                                detail.stopAddress = jObj.getString("to_address_2");
                                detail.stopLatitude = jObj.getString("to_latitude_2");
                                detail.stopLongitude = jObj.getString("to_longitude_2");
                                String distance = jObj.getString("distance");
                                String price = jObj.getString("price");
                                String promoAmount = jObj.getString("nilai_promo");
                                String content = jObj.getString("detail");
                                String note = jObj.getString("note");
                                // These fields are stored under names that differ from their keys.
                                // merchantRating takes "rating_driver", priceText takes
                                // "review_driver", totalText takes "id_merchant", status takes
                                // "favorited_merchant", promoValue takes "rating_merchant" and
                                // rentNote takes "review_merchant". Later steps read them by these
                                // field names.
                                detail.merchantRating = Integer.parseInt(jObj.getString("rating_driver"));
                                detail.priceText = jObj.getString("review_driver");
                                detail.totalText = jObj.getString("id_merchant");
                                String merchantName = jObj.getString("nama_merchant");
                                detail.status = Integer.parseInt(jObj.getString("favorited_merchant"));
                                detail.promoValue = Integer.parseInt(jObj.getString("rating_merchant"));
                                detail.rentNote = jObj.getString("review_merchant");
                                // modeWallet indexes ArrayOpsiModePayment further down. An index
                                // out of range throws there and is swallowed, so the payment text
                                // stays unchanged.
                                int modeWallet = Integer.parseInt(jObj.getString("mode_wallet"));
                                // Menampilkan Note Order yang dilakukan oleh User
                                if (!note.equals("")) {
                                    detail.userNoteText.setText(note);
                                } else {
                                    detail.userNoteText.setText("-");
                                }
                                // The rental layout hides the origin, distance and separator
                                // views, and shows only the destination plus the rental table.
                                if (itemId >= 6) {
                                    detail.doLayout.setVisibility(View.VISIBLE);
                                    detail.distanceLayout.setVisibility(View.GONE);
                                    detail.fromText.setVisibility(View.GONE);
                                    detail.fromIcon.setVisibility(View.GONE);
                                    detail.lineSeparatorIcon.setVisibility(View.GONE);
                                    detail.toText.setText(toAddress);
                                    // The pipe is escaped because split takes a regex. The
                                    // expected shape is "hours|a:b:name:c:price". For example,
                                    // "null|x:y:Car:z:150000" gives rental time "Sekarang", item
                                    // "Car" and price "150.000". A missing segment throws outside
                                    // the inner try, which skips drawRoute.
                                    String[] splitDetail = content.split("\\|");
                                    String rentHoursText = splitDetail[0];
                                    // The literal text "null" means no time was set, and it is
                                    // replaced by a fixed label.
                                    if (rentHoursText.equals("null")) {
                                        rentHoursText = "Sekarang";
                                    }
                                    String[] rentDetail = splitDetail[1].split(":");
                                    String rentNameText = rentDetail[2];
                                    int rentPriceNum = Integer.parseInt(rentDetail[4]);
                                    // Locale.US grouping inserts commas, which are then swapped
                                    // for dots. For example, 150000 becomes "150,000" and then
                                    // "150.000".
                                    String rentPriceText = String.format(Locale.US, "%,d", rentPriceNum).replace(',', '.');
                                    try {
                                        // Server text is passed through htmlEncode before it goes
                                        // into the markup. Labels come from resources, and the
                                        // price is digits and dots only.
                                        String html = "<html><body style='font-size:20px;  min-height:100px;'>"
                                                + "<table width='100%' border='0' cellspacing='1'>"
                                                + "<tr>"
                                                + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderRentTime) + "</td>"
                                                + "<td valign='top'>:</td>"
                                                + "<td>" + TextUtils.htmlEncode(rentHoursText) + "</td>"
                                                + "</tr>"
                                                + "<tr>"
                                                + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderRentItem) + "</td>"
                                                + "<td valign='top'>:</td>"
                                                + "<td>" + TextUtils.htmlEncode(rentNameText) + "</td>"
                                                + "</tr>"
                                                + "<tr>"
                                                + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderRentPrice) + "</td>"
                                                + "<td valign='top'>:</td>"
                                                + "<td>Rp. " + rentPriceText + "</td>"
                                                + "</tr>"
                                                + "</table>"
                                                + "</body></html>";
                                        detail.contentWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                                    } catch (Exception e) {
                                    }
                                    // These two status checks are independent, but only one can
                                    // match. A 7 puts fromAddress in the response panel, and an 8
                                    // puts the service-unavailable string there.
                                    if (detail.driverRating == 7) {
                                        detail.responseLayout.setVisibility(View.VISIBLE);
                                        detail.responseText.setText(fromAddress);
                                    }
                                    if (detail.driverRating == 8) {
                                        detail.responseLayout.setVisibility(View.VISIBLE);
                                        detail.responseText.setText(detail.getResources().getString(R.string.DetailOrderServiceUnavaliable));
                                    }
                                } else {
                                    // Display Payment Mode
                                    try {
                                        TextView payment = detail.findViewById(R.id.TVPayment);
                                        String[] paymentsList = detail.getResources().getStringArray(R.array.ArrayOpsiModePayment);
                                        // An index outside the array is caught just below, and the
                                        // payment text stays unchanged.
                                        payment.setText(paymentsList[modeWallet]);
                                    } catch (Exception e) {
                                    }
                                    // Any exception in this block prints the trace and returns, so
                                    // drawRoute is skipped for this reply.
                                    try {
                                        // The distance is shown exactly as received, without
                                        // parsing. Price and promo must be integer strings: "12.5"
                                        // throws and ends the method here.
                                        detail.distanceText.setText(String.format("%s Km", distance));
                                        detail.priceText2.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(price)).replace(',', '.')));
                                        detail.promoAmountText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(promoAmount)).replace(',', '.')));
                                        detail.fromText.setText(fromAddress);
                                        detail.toText.setText(toAddress);
                                        // Stop Address
                                        if (!detail.stopAddress.equals("")) {
                                            RelativeLayout rlto2 = detail.findViewById(R.id.RLTo2);
                                            rlto2.setVisibility(View.VISIBLE);
                                            TextView stop = detail.findViewById(R.id.TVTo2);
                                            stop.setText(detail.stopAddress);
                                        }
                                        // priceMart stays 0 unless the type 4 or 5 branch parses a
                                        // cart total, and whatever it holds is added to the total
                                        // below.
                                        int priceMart = 0;
                                        if (itemId == 3) {
                                            detail.doLayout.setVisibility(View.VISIBLE);
                                            try {
                                                // The expected layout is
                                                // "receiverName|phone|itemType". If an index is
                                                // missing, the inner catch drops the table, but the
                                                // total and the panels are still filled in.
                                                String[] splitItemRider = content.split("\\|");
                                                String phoneNumRider = splitItemRider[1];
                                                // Checking for an empty string first keeps charAt(0)
                                                // from throwing.
                                                if (!phoneNumRider.equals("")) {
                                                    // Normalised PhoneNumber
                                                    if (!phoneNumRider.equals("null")) {
                                                        // A leading 0 is swapped for the +62 prefix. For
                                                        // example, "0812" becomes "+62812".
                                                        if (phoneNumRider.charAt(0) == '0') {
                                                            phoneNumRider = "+62" + phoneNumRider.substring(1);
                                                        }
                                                    }
                                                }
                                                String html = "<html><body style='font-size:20px; min-height:100px;'>"
                                                        + "<table width='100%' border='0' cellspacing='1'>"
                                                        + "<tr>"
                                                        + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderItemTipe) + "</td>"
                                                        + "<td valign='top'>:</td>"
                                                        + "<td>" + TextUtils.htmlEncode(splitItemRider[2]) + "</td>"
                                                        + "</tr>"
                                                        + "<tr>"
                                                        + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderReceiverName) + "</td>"
                                                        + "<td valign='top'>:</td>"
                                                        + "<td>" + TextUtils.htmlEncode(splitItemRider[0]) + "</td>"
                                                        + "</tr>";
                                                // The phone row and its tel: link appear only when a
                                                // usable number was sent.
                                                if (!phoneNumRider.equals("") && !phoneNumRider.equals("null")) {
                                                    html += "<tr>"
                                                            + "<td valign='top' style='white-space: nowrap'>" + detail.getResources().getString(R.string.DetailOrderReceiverPhone) + "</td>"
                                                            + "<td valign='top'>:</td>"
                                                            + "<td><a href='tel:" + TextUtils.htmlEncode(phoneNumRider) + "'>" + TextUtils.htmlEncode(phoneNumRider) + "</a></td>"
                                                            + "</tr>";
                                                }
                                                html += "</table></body></html>";
                                                detail.contentWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            if (itemId == 4 || itemId == 5) {
                                                detail.doLayout.setVisibility(View.VISIBLE);
                                                try {
                                                    String html;
                                                    // A languageId of "2" gives English column headers,
                                                    // and any other value gives the Indonesian ones.
                                                    if (detail.languageId.equals("2")) {
                                                        html = "<html>"
                                                                + "<body style='font-size:20px; min-height:100px;'>"
                                                                + "<table width='100%' border='1' cellspacing='0'>"
                                                                + " <tr style='background-color:#F7E1E1;'>"
                                                                + " <td align='center'><b>Quantity</b></td>"
                                                                + " <td align='center'><b>Name</b></td>"
                                                                + " <td align='center' style='white-space: nowrap'><b>Price</b></td>"
                                                                + "</tr>";
                                                    } else {
                                                        html = "<html>"
                                                                + "<body style='font-size:20px; min-height:100px;'>"
                                                                + "<table width='100%' border='1' cellspacing='0'>"
                                                                + " <tr style='background-color:#F7E1E1;'>"
                                                                + " <td align='center'><b>Jumlah</b></td>"
                                                                + " <td align='center'><b>Nama</b></td>"
                                                                + " <td align='center' style='white-space: nowrap'><b>Harga</b></td>"
                                                                + "</tr>";
                                                    }
                                                    // The first segment starts with the cart total, and
                                                    // each later segment reads "x:qty:name:price". For
                                                    // example, "45000|a:2:Nasi:30000|b:1:Teh:15000"
                                                    // yields two rows and TOTAL 45.000.
                                                    String[] foodData = content.split("\\|");
                                                    String[] quantityInfo = foodData[0].split(":");
                                                    // If this parse fails, the assignment never happens
                                                    // and priceMart stays 0 in the total.
                                                    priceMart = Integer.parseInt(quantityInfo[0]);
                                                    try {
                                                        detail.itemPriceText.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", priceMart).replace(',', '.')));
                                                    } catch (Exception e) {
                                                    }
                                                    // A malformed row stops the remaining rows and the
                                                    // web view load. priceMart is already set, though,
                                                    // so the total below still includes it.
                                                    try {
                                                        for (int i = 1; i < foodData.length; i++) {
                                                            String[] foodEntry = foodData[i].split(":");
                                                            String foodQty = foodEntry[1];
                                                            String foodName = foodEntry[2];
                                                            int foodPriceRaw = Integer.parseInt(foodEntry[3]);
                                                            String foodPrice = String.format(Locale.US, "%,d", foodPriceRaw).replace(',', '.');
                                                            html = String.format("%s<tr><td align='center' valign='top'>%s</td>"
                                                                            + "<td>%s</td>"
                                                                            + "<td align='right'  valign='top' style='white-space: nowrap'>%s</td>"
                                                                            + "</tr>",
                                                                    html, TextUtils.htmlEncode(foodQty), TextUtils.htmlEncode(foodName), foodPrice);
                                                        }
                                                        // The TOTAL row shows the first-segment total, not a
                                                        // sum of the listed rows.
                                                        html += "<tr>"
                                                                + "<td colspan='2' align='right'><b>TOTAL</b></td>"
                                                                + "<td align='right' style='white-space: nowrap'><b>Rp. " + String.format(Locale.US, "%,d", priceMart).replace(',', '.') + "</b></td>"
                                                                + "</tr>"
                                                                + "</table>"
                                                                + "</body></html>";
                                                        detail.contentWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                                                    } catch (Exception e) {
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        // Total Payment
                                        int totalPayment = Integer.parseInt(price) + priceMart - Integer.parseInt(promoAmount);
                                        // The total is price plus cart total minus promo. For
                                        // example, 20000 + 45000 - 5000 = 60000, shown as "Rp.
                                        // 60.000".
                                        detail.totalText2.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", totalPayment).replace(',', '.')));
                                        // The driver panel needs a positive status code and a
                                        // driver id other than "0". The merchant panel is nested
                                        // inside this check, so it also needs both.
                                        if (detail.driverRating > 0 && !detail.remarks.equals("0")) {
                                            // Only when fromInvoice is 0 does the driver panel
                                            // show, and only then is loadOrderDetail called.
                                            if (detail.fromInvoice == 0) {
                                                detail.driverLayout.setVisibility(View.VISIBLE);
                                                detail.db.openDatabase();
                                                // The driver id is looked up in the local database.
                                                // A result of 0 shows the subscribe icon as off, and
                                                // anything else shows it as on.
                                                int checkSubscribe = detail.db.existsRecord(detail.remarks);
                                                detail.db.close();
                                                if (checkSubscribe == 0) {
                                                    detail.subscribeDriverButton.setImageResource(R.mipmap.bt_subscribe_off);
                                                } else {
                                                    detail.subscribeDriverButton.setImageResource(R.mipmap.bt_subscribe_on);
                                                }
                                                detail.driverNameText.setText(driverName);
                                                detail.driverRatingBar.setRating(detail.merchantRating);
                                                detail.driverReviewInput.setText(detail.priceText);
                                                // The rating bar, review box and send button stay
                                                // visible only for status 7.
                                                if (detail.driverRating != 7) {
                                                    detail.driverRatingBar.setVisibility(View.GONE);
                                                    detail.driverReviewInput.setVisibility(View.GONE);
                                                    detail.driverSendButton.setVisibility(View.GONE);
                                                }
                                                // A driver rating already given locks the inputs and
                                                // hides the send button, so only one rating can be
                                                // sent.
                                                if (detail.merchantRating > 0) {
                                                    detail.driverRatingBar.setEnabled(false);
                                                    detail.driverReviewInput.setEnabled(false);
                                                    detail.driverReviewInput.setPadding(8, 0, 8, 0);
                                                    detail.driverSendButton.setVisibility(View.GONE);
                                                }
                                                detail.loadOrderDetail();
                                            }
                                            // The merchant panel needs status 7 and a merchant id
                                            // (totalText) that is neither empty nor "0".
                                            if (detail.driverRating == 7) {
                                                if (!detail.totalText.equals("") && !detail.totalText.equals("0")) {
                                                    detail.merchantLayout.setVisibility(View.VISIBLE);
                                                    detail.merchantNameText.setText(merchantName);
                                                    detail.merchantRatingBar.setRating(detail.promoValue);
                                                    detail.merchantReviewInput.setText(detail.rentNote);
                                                    // The icon follows "favorited_merchant". This is the
                                                    // same field that the mode 0 reply flips.
                                                    if (detail.status == 0) {
                                                        detail.subscribeMerchantButton.setImageResource(R.mipmap.bt_subscribe_off);
                                                    } else {
                                                        detail.subscribeMerchantButton.setImageResource(R.mipmap.bt_subscribe_on);
                                                    }
                                                    // As with the driver, an existing merchant rating
                                                    // locks the merchant inputs.
                                                    if (detail.promoValue > 0) {
                                                        detail.merchantRatingBar.setEnabled(false);
                                                        detail.merchantReviewInput.setEnabled(false);
                                                        detail.merchantReviewInput.setPadding(8, 0, 8, 0);
                                                        detail.merchantSendButton.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                try {
                                    // drawRoute runs after both the rental layout and a completed
                                    // non-rental setup. A failure here is printed, and the break
                                    // that follows is reached either way.
                                    detail.drawRoute();
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 9:
                                // Reset stored values and return to Main
                                detail.db.openDatabase();
                                detail.db.updateSettings("0", "0", "0");
                                detail.db.close();
                                Toast.makeText(detail, jObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                detail.startActivity(new Intent(detail, Main.class));
                                detail.finish();
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and missing keys in the detail branch end up here, after the
                    // loading overlay has already been hidden.
                    e.printStackTrace();
                }

        }
    }
}
