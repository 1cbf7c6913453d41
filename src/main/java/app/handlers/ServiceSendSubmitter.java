/*
 * Runs the ServiceSend screen's geocoding and network jobs on a worker thread, chosen by action.
 * Each result goes to the UI thread through ServiceSendUiUpdate or ServiceSendResultUpdate, with a
 * code naming the job. Action 0 turns the pickup coordinates into a short address, using the
 * platform Geocoder first and a server lookup when that yields nothing. Action 1 sends the current
 * position, action 2 submits the order, action 3 fetches route data, and any other action sends
 * fare and promo code. Inputs come from ServiceSend fields, and action 3 also writes distance and
 * pendingPromo back.
 */
package app.handlers;

import android.location.Address;
import android.location.Geocoder;

import com.lordedor.indojek.ServiceSend;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;

import app.util.ResponseParser;

public final class ServiceSendSubmitter implements Runnable {
    /**
     * Selects the job: 0 pickup address, 1 current position, 2 order submission, 3 route lookup,
     * any other value fare and promo check.
     */
    public final int action;
    public final ServiceSend serviceSend;

    public ServiceSendSubmitter(ServiceSend serviceSend, int i) {
        this.action = i;
        this.serviceSend = serviceSend;
    }

    @Override
    public final void run() {
        int i = this.action;
        ServiceSend send = this.serviceSend;
        switch (i) {
            case 0: {
                String string;
                try {
                    Geocoder g = new Geocoder(send, Locale.getDefault());
                    // Up to two results are asked for so a second candidate exists for the check
                    // below. The call blocks, and if it throws, the outer catch leaves string
                    // empty so the server fallback runs.
                    List addresses = g.getFromLocation(send.fromLat, send.fromLng, 2);
                    if (addresses == null || addresses.size() <= 0) {
                        string = "";
                    } else {
                        Address address = (Address) addresses.get(0);
                        String address_one = address.getAddressLine(0);
                        String address_two = "";
                        try {
                            // A plus code or an all-caps start: prefer the second result when it looks better
                            boolean hasUppercaseFirstFour = address_one.length() > 4 && address_one.substring(0, 4).equals(address_one.substring(0, 4).toUpperCase());
                            // A line such as "AB12+CD, Town" has a '+', and "1234 Main St" has a
                            // first four that toUpperCase leaves unchanged (digits count). Either
                            // one sends the code to look at the second result.
                            if (address_one.contains("+") || hasUppercaseFirstFour) {
                                address_two = ((Address) addresses.get(1)).getAddressLine(0);
                                // The second line replaces the first only if it has no '+' and is
                                // longer than 5 characters. With a single result, get(1) throws,
                                // and the catch keeps the first line.
                                if (!address_two.contains("+") && address_two.length() > 5) {
                                    address_one = ((Address) addresses.get(1)).getAddressLine(0);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        address_two = address_one;
                        string = address_two;
                    }
                } catch (Exception ignored) {
                    string = "";
                }
                try {
                    String httpResp = string;
                    // The server lookup runs only when the geocoder step produced an empty string.
                    if (httpResp.equals("")) {
                        MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        httpEntityBuilder.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                        httpEntityBuilder.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                        httpEntityBuilder.addPart("latitude", new StringBody(String.valueOf(send.fromLat), ContentType.TEXT_PLAIN));
                        httpEntityBuilder.addPart("longitude", new StringBody(String.valueOf(send.fromLng), ContentType.TEXT_PLAIN));
                        HttpEntity httpEntity = httpEntityBuilder.build();
                        // The response is read as JSON with a "results" array, taking
                        // formatted_address from entry 0. Any parse error or missing key jumps to
                        // the catch below, and the result becomes "".
                        String url = send.session.postEntity(httpEntity, "?cmd=sc76t4rg768yiurgiu");
                        JSONObject js = new JSONObject(url);
                        JSONArray localJson = js.getJSONArray("results");
                        JSONObject localJsonObj = localJson.getJSONObject(0);
                        httpResp = localJsonObj.getString("formatted_address");
                        try {
                            boolean hasCaps = httpResp.length() > 4 && httpResp.substring(0, 4).equals(httpResp.substring(0, 4).toUpperCase());
                            if (httpResp.contains("+") || hasCaps) {
                                // Applies the same '+' or capitals rule as the geocoder path.
                                // getJSONObject(1) throws when there is only one entry, and that
                                // is caught, so the first address is kept.
                                localJsonObj = localJson.getJSONObject(1);
                                if (localJsonObj != null) {
                                    String addressName = localJsonObj.getString("formatted_address");
                                    if (!addressName.contains("+") && addressName.length() > 5) {
                                        httpResp = localJsonObj.getString("formatted_address");
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (httpResp.equals("")) {
                        httpResp = "";
                    } else {
                        try {
                            boolean hasUpperCaseFormat = httpResp.length() > 4 && httpResp.substring(0, 4).equals(httpResp.substring(0, 4).toUpperCase());
                            // For a text that still looks like a code, the first comma part is
                            // dropped and parts 1 to 3 are kept. For example, "AB12+CD, Jalan A,
                            // Kota, Prov, Land" becomes " Jalan A,  Kota,  Prov". With fewer than
                            // three parts, the text is left as is.
                            if (httpResp.contains("+") || hasUpperCaseFormat) {
                                String[] parts = httpResp.split(",");
                                String partsOfResponse = httpResp;
                                if (parts.length >= 3) {
                                    partsOfResponse = parts[1] + ", " + parts[2];
                                }
                                try {
                                    if (parts.length >= 4) {
                                        partsOfResponse = parts[1] + ", " + parts[2] + ", " + parts[3];
                                    }
                                } catch (Exception ignored) {
                                }
                                httpResp = partsOfResponse;
                            }
                            // Keep at most the first three comma-separated parts, then tidy the text
                            String[] parts = httpResp.split(",");
                            // Each part keeps its leading space from the split. Joining with ", "
                            // doubles those spaces, and the collapsing below removes them.
                            if (parts.length > 1) {
                                httpResp = parts[0] + ", " + parts[1];
                            }
                            if (parts.length > 2) {
                                httpResp = parts[0] + ", " + parts[1] + ", " + parts[2];
                            }
                            httpResp = httpResp.replace("Sub-District", "");
                            httpResp = httpResp.replace("Regency", "");
                            httpResp = httpResp.replace("null", "");
                            // Any character outside letters, digits, space, comma, period and
                            // hyphen becomes a space. Accented letters and slashes are turned into
                            // gaps as well.
                            httpResp = httpResp.replaceAll("[^A-Za-z0-9 ,.-]", " ");
                            // Each pass halves runs of spaces, so three passes bring a run of up
                            // to 8 spaces down to one (8, 4, 2, 1). A run of 9 ends as 2. Running
                            // the earlier example through gives "Jalan A, Kota, Prov".
                            httpResp = httpResp.replace("  ", " ");
                            httpResp = httpResp.replace("  ", " ");
                            httpResp = httpResp.replace("  ", " ");
                            httpResp = httpResp.replace(" ,", ",");
                            httpResp = httpResp.trim();
                        } catch (Exception ignored) {
                        }
                    }
                    string = httpResp;
                } catch (Exception ignored) {
                    string = "";
                }
                // Code 0 tells ServiceSendUiUpdate this is the pickup address. An empty string
                // means no address was found.
                send.runOnUiThread(new ServiceSendUiUpdate(send, string, 0));
                return;
            }
            case 1: {
                String url = "";
                try {
                    MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    httpEntityBuilder.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("tipe_layanan", new StringBody("3", ContentType.TEXT_PLAIN));
                    // Coordinates are sent as degrees times one million, cast to int. For example,
                    // 106.5 becomes 106500000, and the cast truncates toward zero, dropping
                    // further decimals. Values up to 180 degrees fit in an int.
                    httpEntityBuilder.addPart("latitude", new StringBody(String.valueOf((int) (send.currentLat * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("longitude", new StringBody(String.valueOf((int) (send.currentLng * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("lang", new StringBody(send.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity httpEntity = httpEntityBuilder.build();
                    url = send.session.postEntity(httpEntity, "?cmd=hd4rgh6875tyirg");
                } catch (Exception ignored) {
                    url = "";
                }
                // Code 0 tells ServiceSendResultUpdate this is the position reply. An empty string
                // means the request failed.
                send.runOnUiThread(new ServiceSendResultUpdate(send, url, 0));
                return;
            }
            case 2: {
                String url;
                try {
                    MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    httpEntityBuilder.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("tipe", new StringBody("3", ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("id_merchant", new StringBody("", ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("from_address", new StringBody(send.fromAddress, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("from_note", new StringBody(send.fromSuggestion, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("from_latitude", new StringBody(String.valueOf((int) (send.fromLat * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("from_longitude", new StringBody(String.valueOf((int) (send.fromLng * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("to_address", new StringBody(send.toAddress, ContentType.TEXT_PLAIN));
                    // Form names and ServiceSend fields do not match one to one. to_note is filled
                    // from fromDetail, detail from userNote and note from recipientPhone.
                    httpEntityBuilder.addPart("to_note", new StringBody(send.fromDetail, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("to_latitude", new StringBody(String.valueOf((int) (send.toLat * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("to_longitude", new StringBody(String.valueOf((int) (send.toLng * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("distance", new StringBody(String.valueOf(send.distance), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("price", new StringBody(String.valueOf(send.baseFare), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("detail", new StringBody(send.userNote, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("note", new StringBody(send.recipientPhone, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("req_driver", new StringBody(send.driverOption, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("id_kupon_promo", new StringBody(send.promoCode, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("mode_wallet", new StringBody(String.valueOf(send.paymentMode), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("current_latitude", new StringBody(String.valueOf((int) (send.currentLat * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("current_longitude", new StringBody(String.valueOf((int) (send.currentLng * 1000000d)), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("lang", new StringBody(send.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity httpEntity = httpEntityBuilder.build();
                    url = send.session.postEntity(httpEntity, "?cmd=endhu6785th8ugihey");
                } catch (Exception ignored) {
                    url = "";
                }
                // Code 1 marks the order-submission reply for ServiceSendResultUpdate.
                send.runOnUiThread(new ServiceSendResultUpdate(send, url, 1));
                return;
            }
            case 3: {
                // Both values are reset before the request, so a failure leaves -1 and "" behind
                // rather than an earlier route's data.
                send.distance = -1;
                send.pendingPromo = "";
                String url;
                try {
                    MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    httpEntityBuilder.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("tipe_layanan", new StringBody("3", ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("mode", new StringBody("xml", ContentType.TEXT_PLAIN));
                    // Unlike actions 1 and 2, this lookup sends coordinates as plain decimal
                    // strings, not scaled ints.
                    httpEntityBuilder.addPart("from_latitude", new StringBody(String.valueOf(send.fromLat), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("from_longitude", new StringBody(String.valueOf(send.fromLng), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("to_latitude", new StringBody(String.valueOf(send.toLat), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("to_longitude", new StringBody(String.valueOf(send.toLng), ContentType.TEXT_PLAIN));
                    HttpEntity httpEntity = httpEntityBuilder.build();
                    url = send.session.postEntity(httpEntity, "?cmd=rdbft67i4yutr7yitg");
                    try {
                        // The literal reply "NODRV" skips parsing: distance stays -1, and the
                        // reply text is posted as is.
                        if (!url.equals("NODRV")) {
                            // pendingPromo holds the raw XML text, even if the JSON retry below
                            // replaces url.
                            send.pendingPromo = url;
                            // A malformed XML reply throws into the inner catch. distance stays
                            // -1, and url still holds the XML text for the UI.
                            send.distance = ResponseParser.readXmlResult(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(url))));
                            // No usable distance in the XML answer: ask again in JSON mode
                            if (send.distance == -1 || send.distance == 0) {
                                MultipartEntityBuilder httpEntityBuilder2 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                                httpEntityBuilder2.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("tipe_layanan", new StringBody("3", ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("mode", new StringBody("json", ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("from_latitude", new StringBody(String.valueOf(send.fromLat), ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("from_longitude", new StringBody(String.valueOf(send.fromLng), ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("to_latitude", new StringBody(String.valueOf(send.toLat), ContentType.TEXT_PLAIN));
                                httpEntityBuilder2.addPart("to_longitude", new StringBody(String.valueOf(send.toLng), ContentType.TEXT_PLAIN));
                                HttpEntity httpEntity2 = httpEntityBuilder2.build();
                                url = send.session.postEntity(httpEntity2, "?cmd=rdbft67i4yutr7yitg");
                                send.distance = ResponseParser.readJsonResult(url);
                                // Only a 0 from the JSON retry is raised to 1. Any other value,
                                // including -1, is kept.
                                if (send.distance == 0) {
                                    send.distance = 1;
                                }
                            }
                        }
                    } catch (Exception ignored1) {
                    }
                } catch (Exception ignored) {
                    // This catch only covers building or sending the first request, and then the
                    // UI receives "".
                    url = "";
                }
                // Code 2 marks the route reply for ServiceSendUiUpdate, and it reads distance and
                // pendingPromo from ServiceSend.
                send.runOnUiThread(new ServiceSendUiUpdate(send, url, 2));
                return;
            }
            default: {
                String url = "";
                try {
                    MultipartEntityBuilder httpEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    httpEntityBuilder.addPart("id_user", new StringBody(send.userId, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("token", new StringBody(send.userToken, ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("tipe", new StringBody("3", ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("biaya", new StringBody(String.valueOf(send.baseFare), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("id_kupon_promo", new StringBody(String.valueOf(send.promoCode), ContentType.TEXT_PLAIN));
                    httpEntityBuilder.addPart("lang", new StringBody(send.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity httpEntity = httpEntityBuilder.build();
                    url = send.session.postEntity(httpEntity, "?cmd=dbdcut875tih8rgogu");
                } catch (Exception ignored) {
                }
                // Code 1 marks the fare and promo reply for ServiceSendUiUpdate.
                send.runOnUiThread(new ServiceSendUiUpdate(send, url, 1));
            }
        }
    }
}
