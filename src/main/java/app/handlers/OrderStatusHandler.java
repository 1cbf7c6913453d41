/*
 * Parses an order-status JSON response into the OrderOnProcess screen. Mode 0 does a short
 * status-only pass; any other mode does a full pass that also fills the trip, price, driver and
 * chat views. Both passes hide the loading dialog and read res_code, and for res_code 1 they
 * branch on the status string (stored in etaEnabled) to toggle the cancel button, open Invoice or
 * History, or go back. Only the full pass, for statuses 1 to 6, copies the driver and route fields
 * onto the activity, builds the HTML detail table for service types 3, 4 and 5, draws the markers
 * and starts an OrderOnProcessTask thread. It changes views, so it has to run on the UI thread,
 * and any parse or lookup failure silently stops the pass.
 */
package app.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.indojek.History;
import com.lordedor.indojek.Invoice;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Runnable that carries one response string and its target activity; the mode is fixed at
 * construction and picks which pass run performs.
 */
public final class OrderStatusHandler implements Runnable {
    private final OrderOnProcess activity;
    private final String responseJson;
    private final int mode;

    public OrderStatusHandler(OrderOnProcess activity, String responseJson, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.responseJson = responseJson;
    }

    @Override
    public final void run() {
        // Mode 0 is the lighter refresh: it never reads the trip, driver or price fields and never
        // starts the follow-up thread.
        switch (mode) {
            case 0:
                OrderOnProcess current = this.activity;
                String current2 = this.responseJson;
                JSONObject responseObj;
                try {
                    // The dialog is hidden first so that it disappears even when the JSON below
                    // fails to parse and the catch swallows the error.
                    current.loadingDialog.setVisibility(View.GONE);
                    responseObj = new JSONObject(current2);
                    if (responseObj.has("res_code")) {
                        // res_code arrives as a string and is parsed to int, so a non-numeric
                        // value throws and ends the pass silently. Codes other than 0, 1 and 9 do
                        // nothing.
                        switch (Integer.parseInt(responseObj.getString("res_code"))) {
                            case 0:
                                Toast.makeText(current, responseObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // The raw status string is stored on the activity before it is
                                // parsed, so later code sees the latest status.
                                current.etaEnabled = responseObj.getString("status");
                                switch (Integer.parseInt(current.etaEnabled)) {
                                    case 0:
                                        current.goBack();
                                        break;
                                    case 1:
                                        current.cancelButton.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        current.cancelButton.setVisibility(View.GONE);
                                        break;
                                    // Status 7 hands over to Invoice with the transaction id.
                                    // REORDER_TO_FRONT brings an existing Invoice instance forward
                                    // if the task has one, and then this screen finishes.
                                    case 7:
                                        Intent i3 = new Intent(current, Invoice.class);
                                        i3.putExtra("id_transaksi", current.transactionId);
                                        i3.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        current.startActivity(i3);
                                        current.finish();
                                        break;
                                    // Status 8 shows the driver-cancel message formatted with the
                                    // transaction id and then falls through to case 9, so both
                                    // statuses end in goBack.
                                    case 8:
                                        Toast.makeText(current, current.getResources().getString(R.string.OthersCancelByDriver, current.transactionId), Toast.LENGTH_LONG).show();
                                    case 9:
                                        current.goBack();
                                        break;
                                }
                                break;
                            // res_code 9 calls updateSettings on db with three "0" values between
                            // opening and closing it, then shows the server message and restarts
                            // at Main. finish takes this screen off the back stack.
                            case 9:
                                current.db.openDatabase();
                                current.db.updateSettings("0", "0", "0");
                                current.db.close();
                                Toast.makeText(current, responseObj.getString("res_message"), Toast.LENGTH_LONG).show();
                                Intent intent0 = new Intent(current, Main.class);
                                current.startActivity(intent0);
                                current.finish();
                                break;
                        }
                    }
                } catch (Exception ignored) {

                }
                break;
            // The full pass repeats the status handling of mode 0, then loads every order detail
            // into the views.
            default:
                OrderOnProcess self = this.activity;
                String raw = this.responseJson;

                try {
                    self.loadingDialog.setVisibility(View.GONE);
                    JSONObject response = new JSONObject(raw);
                    if (response.has("res_code")) {
                        switch (Integer.parseInt(response.getString("res_code"))) {
                            case 1:
                                self.etaEnabled = response.getString("status");
                                switch (Integer.parseInt(self.etaEnabled)) {
                                    case 0:
                                        self.goBack();
                                        break;

                                    case 1:
                                        self.cancelButton.setVisibility(View.VISIBLE);
                                        break;

                                    case 2:
                                        self.cancelButton.setVisibility(View.GONE);
                                        break;

                                    // Unlike mode 0, status 7 opens History without extras when
                                    // fromHistory is 1, and opens Invoice as mode 0 does
                                    // otherwise.
                                    case 7:
                                        Intent i;
                                        if (self.fromHistory == 1) {
                                            i = new Intent(self, History.class);
                                        } else {
                                            i = new Intent(self, Invoice.class);
                                            i.putExtra("id_transaksi", self.transactionId);
                                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        }
                                        self.startActivity(i);
                                        self.finish();
                                        break;

                                    case 8:
                                        Toast.makeText(self, self.getResources().getString(R.string.OthersCancelByDriver, self.transactionId), Toast.LENGTH_LONG).show();
                                    case 9:
                                        self.goBack();
                                        break;
                                }

                                // Only statuses 1 to 6 fill in details, because 0 and 7 to 9 have
                                // already sent the user away above. The second parse cannot fail
                                // here, since the switch already parsed the same string.
                                if (Integer.parseInt(self.etaEnabled) != 0 && Integer.parseInt(self.etaEnabled) < 7) {
                                    // Each getString below throws on a missing key, so one absent
                                    // field skips every view update that follows, including the
                                    // markers and chat.
                                    self.serviceType = response.getString("tipe");
                                    self.lastStatus = response.getString("id_driver");
                                    self.driverName = response.getString("name_driver");
                                    self.driverPhone = response.getString("phone_driver");
                                    self.vehicleCode = response.getString("nopol_driver");
                                    self.vehicleName = response.getString("jeken_driver");
                                    self.driverRatingValue = response.getString("rating_driver");
                                    self.driverLat = response.getString("latitude_driver");
                                    self.driverLng = response.getString("longitude_driver");
                                    self.fromLat = response.getString("from_latitude");
                                    self.fromLng = response.getString("from_longitude");
                                    self.toLat = response.getString("to_latitude");
                                    self.toLng = response.getString("to_longitude");
                                    self.secondToLat = response.getString("to_latitude_2");
                                    self.secondToLng = response.getString("to_longitude_2");
                                    self.chatOrderId = response.getString("reff_id");
                                    String fromAddr = response.getString("from_address");
                                    String toAddr = response.getString("to_address");
                                    self.secondPoint = response.getString("to_address_2");
                                    String distance = response.getString("distance");
                                    String price = response.getString("price");
                                    String promo = response.getString("nilai_promo");
                                    String detailOrder = response.getString("detail");
                                    String userNotes = response.getString("note");
                                    // mode_wallet is used later as an index into
                                    // ArrayOpsiModePayment.
                                    int modeWallet = Integer.parseInt(response.getString("mode_wallet"));
                                    String merchantPhone = response.getString("phone_merchant");

                                    // An empty note is shown as "-" so the field never appears
                                    // blank.
                                    if (userNotes.equals("")) {
                                        userNotes = "-";
                                        self.userNoteView.setText(userNotes);
                                    } else {
                                        self.userNoteView.setText(userNotes);
                                    }
                                    int s = Integer.parseInt(self.serviceType);
                                    // Service types 6 and above skip the payment, price, address
                                    // and detail-table views and go straight to the chat and
                                    // driver section.
                                    if (s < 6) {

                                        // An out-of-range modeWallet index is swallowed here, so
                                        // the rest of the price section still runs.
                                        try {
                                            ((TextView) self.findViewById(R.id.TVPayment)).setText(self.getResources().getStringArray(R.array.ArrayOpsiModePayment)[modeWallet]);
                                        } catch (Exception ignored) {
                                        }

                                        self.distanceView.setText(String.format("%s Km", distance));
                                        // Amounts are grouped with Locale.US commas and the commas
                                        // become dots: 15000 gives "15,000" and then "Rp. 15.000".
                                        // A non-integer price string throws and ends the pass.
                                        self.priceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(price)).replace(',', '.')));
                                        self.promoView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", Integer.parseInt(promo)).replace(',', '.')));

                                        self.fromView.setText(fromAddr);
                                        self.toView.setText(toAddr);

                                        // The second drop-off row is made visible only when
                                        // to_address_2 is non-empty.
                                        if (!self.secondPoint.equals("")) {
                                            ((RelativeLayout) self.findViewById(R.id.RLTo2)).setVisibility(View.VISIBLE);
                                            ((TextView) self.findViewById(R.id.TVTo2)).setText(self.secondPoint);
                                        }

                                        // This stays 0 unless the type 4/5 branch reads an item
                                        // total, so other types total just price minus promo.
                                        int totalPrice = 0;
                                        String strTable;
                                        String[] dataDA;
                                        switch (s) {
                                            // Type 3 detail is "|"-separated as receiver name,
                                            // receiver phone and item type. For example,
                                            // "A|0811|B" yields the phone "+62811".
                                            case 3:
                                                self.doLayout.setVisibility(View.VISIBLE);
                                                try {
                                                    dataDA = detailOrder.split("\\|");

                                                    String sndNumb = dataDA[1];
                                                    // Local numbers starting with 0 get the +62 country code
                                                    if (!sndNumb.equals("") && !sndNumb.equals("null") && sndNumb.charAt(0) == '0') {
                                                        sndNumb = "+62" + sndNumb.substring(1);
                                                    }

                                                    // Server text goes through htmlEncode before it
                                                    // enters the markup, so characters such as < and &
                                                    // display as text.
                                                    strTable = "<html><body style='font-size:20px; min-height:100px;'>" +
                                                            "<table width='100%' border='0' cellspacing='1'>" +
                                                            "<tr>" +
                                                            "<td valign='top' style='white-space: nowrap'>" +
                                                            self.getResources().getString(R.string.OrderOnProcessItemTipe) +
                                                            "</td>" +
                                                            "<td valign='top'>:</td>" +
                                                            "<td>" +
                                                            TextUtils.htmlEncode(dataDA[2]) +
                                                            "</td>" +
                                                            "</tr>" +

                                                            "<tr>" +
                                                            "<td valign='top' style='white-space: nowrap'>" +
                                                            self.getResources().getString(R.string.OrderOnProcessReceiverName) +
                                                            "</td>" +
                                                            "<td valign='top'>:</td>" +
                                                            "<td>" +
                                                            TextUtils.htmlEncode(dataDA[0]) +
                                                            "</td>" +
                                                            "</tr>";

                                                    // The phone row is added only for a value that is
                                                    // non-empty and not the literal "null", and it is
                                                    // rendered as a tel: link.
                                                    if (!sndNumb.equals("") && !sndNumb.equals("null")) {
                                                        strTable += "<tr>" +
                                                                "<td valign='top' style='white-space: nowrap'>" +
                                                                self.getResources().getString(R.string.OrderOnProcessReceiverPhone) +
                                                                "</td>" +
                                                                "<td valign='top'>:</td>" +
                                                                "<td><a href='tel:" +
                                                                TextUtils.htmlEncode(sndNumb) +
                                                                "'>" +
                                                                TextUtils.htmlEncode(sndNumb) +
                                                                "</a></td>" +
                                                                "</tr>";
                                                    }

                                                    strTable += "</table></body></html>";

                                                    // Empty base and history URLs are passed, so the
                                                    // table is rendered from the string alone.
                                                    self.contentWebView.loadDataWithBaseURL("", strTable, "text/html", "UTF-8", "");
                                                } catch (Exception ignored) {
                                                }
                                                break;

                                            // Types 4 and 5 share one layout: a
                                            // quantity/name/price table followed by a note with
                                            // the merchant phone.
                                            case 4:
                                            case 5:
                                                self.doLayout.setVisibility(View.VISIBLE);
                                                try {
                                                    strTable = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Jumlah</b></td> <td align='center'><b>Nama</b></td> <td align='center' style='white-space: nowrap'><b>Harga</b></td></tr>";
                                                    // languageCode "2" swaps in the English header row;
                                                    // any other value keeps the default header.
                                                    if (self.languageCode.equals("2")) {
                                                        strTable = "<html><body style='font-size:20px; min-height:100px;'><table width='100%' border='1' cellspacing='0'> <tr style='background-color:#F7E1E1;'> <td align='center'><b>Quantity</b></td> <td align='center'><b>Name</b></td> <td align='center' style='white-space: nowrap'><b>Price</b></td></tr>";
                                                    }

                                                    // First entry holds the item total, the rest are "x:qty:name:price" rows
                                                    dataDA = detailOrder.split("\\|");
                                                    // Only the text before the first ":" of the first
                                                    // entry is read. For example, detail
                                                    // "50000|a:2:Tea:10000" gives totalPrice 50000 and
                                                    // one row showing 2, Tea and 10.000.
                                                    totalPrice = Integer.parseInt(dataDA[0].split(":")[0]);

                                                    try {
                                                        self.goodsPriceView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", totalPrice).replace(',', '.')));
                                                    } catch (Exception ignored) {
                                                    }
                                                    // Rows start at index 1. A row with fewer than four
                                                    // ":" fields throws, and the inner catch then leaves
                                                    // the WebView without this table.
                                                    for (int i = 1; i < dataDA.length; i++) {
                                                        String[] data2 = dataDA[i].split(":");
                                                        String sPrice = String.format(Locale.US, "%,d", Integer.parseInt(data2[3]))
                                                                .replace(',', '.');
                                                        strTable = String
                                                                .format("%s<tr><td align='center' valign='top'>%s</td><td>%s</td><td align='right'  valign='top' style='white-space: nowrap'>%s</td></tr>",
                                                                        strTable, TextUtils.htmlEncode(data2[1]), TextUtils.htmlEncode(data2[2]), sPrice);
                                                    }
                                                    strTable += "<tr><td colspan='2' align='right'><b>Total</b></td><td align='right' style='white-space: nowrap'><b>Rp. "
                                                            + String.format(Locale.US, "%,d", totalPrice).replace(',', '.') + "</b></td></tr>" +
                                                            "</table>";

                                                    // This is the same local-to-international rewrite as
                                                    // for the receiver phone, but here the note is
                                                    // appended even when the merchant phone is empty or
                                                    // "null".
                                                    if (!merchantPhone.equals("") && !merchantPhone.equals("null") && merchantPhone.charAt(0) == '0') {
                                                        merchantPhone = "+62" + merchantPhone.substring(1);
                                                    }

                                                    strTable += "<div style='font-size:14px'><br><b>CATATAN :</b><br>Nomor Ponsel Merchant :" +
                                                            "<a href='tel:" +
                                                            TextUtils.htmlEncode(merchantPhone) +
                                                            "'>" +
                                                            TextUtils.htmlEncode(merchantPhone) +
                                                            "</a>" +
                                                            "<br><br><br></body></html>";

                                                    self.contentWebView.loadDataWithBaseURL("", strTable, "text/html", "UTF-8", "");
                                                } catch (Exception ignored) {
                                                }

                                                break;
                                        }

                                        // The grand total is delivery price plus goods minus
                                        // promo: 15000 + 50000 - 5000 = 60000, shown as "Rp.
                                        // 60.000". If the detail branch failed before setting
                                        // totalPrice, goods count as 0.
                                        totalPrice = Integer.parseInt(price) + totalPrice - Integer.parseInt(promo);
                                        self.totalView.setText(String.format("Rp. %s", String.format(Locale.US, "%,d", totalPrice).replace(',', '.')));
                                    }
                                    // setupChatAdapter runs before startChatListener further down,
                                    // and both run only when reff_id is non-empty.
                                    if (!self.chatOrderId.equals("")) {
                                        self.setupChatAdapter();
                                    }
                                    // When openChat is 1, the chat panel also opens and chatState
                                    // records 1.
                                    if (!self.chatOrderId.equals("") && self.openChat == 1) {
                                        self.chatLayout.setVisibility(View.VISIBLE);
                                        self.chatState = 1;
                                    }

                                    self.driverNameView.setText(self.driverName);
                                    self.driverPlateView.setText(String.format("%s (%s)", self.vehicleName, self.vehicleCode));
                                    self.driverRatingView.setText(self.driverRatingValue);

                                    // A rating of exactly "0" hides the star icon and blanks the
                                    // text instead of showing 0.
                                    if (self.driverRatingValue.equals("0")) {
                                        self.ratingIconView.setVisibility(View.INVISIBLE);
                                        self.driverRatingView.setText("");
                                    }

                                    // Markers are drawn from the coordinates just stored, before a
                                    // new OrderOnProcessTask in mode 2 starts on its own thread.
                                    self.drawMarkers();
                                    new Thread(new OrderOnProcessTask(self, 2)).start();
                                    if (!self.chatOrderId.equals("")) {
                                        self.startChatListener();
                                    }
                                }
                                break;

                            // This is the same settings call and return to Main as in mode 0.
                            case 9:
                                self.db.openDatabase();
                                self.db.updateSettings("0", "0", "0");
                                self.db.close();
                                Toast.makeText(self, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                Intent intentMain = new Intent(self, Main.class);
                                self.startActivity(intentMain);
                                self.finish();
                                break;

                            // res_code 0 only shows the server message and leaves the views as
                            // they are.
                            case 0:
                                Toast.makeText(self, response.getString("res_message"), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
