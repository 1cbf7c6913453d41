/*
 * Loads the user's order history and splits it into completed and on-progress arrays on the
 * History activity, then posts a HistoryTask with mode 0 to the UI thread. The request is a
 * multipart post of id_user, token and lang through imageHelper.postEntity. The reply's
 * data_history array is read in two passes, so each result array is created at its exact size
 * before being filled. Because the follow-up goes through runOnUiThread, mode 0 is meant for a
 * background thread. Any other mode only refreshes completedAdapter.
 */
package app.handlers;

import com.lordedor.indojek.History;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryLoadTask implements Runnable {
    /**
     * 0 runs the load; any other value refreshes completedAdapter.
     */
    public final int mode;
    public final History history;

    public HistoryLoadTask(History historyActivity,int n){
        mode=n;
        history=historyActivity;}
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final History history1 = this.history;
                try{
                    // Each field is sent as a text/plain string part of one multipart body.
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(history1.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(history1.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(history1.languageCode, ContentType.TEXT_PLAIN));
                    final HttpEntity entity = builder.build();
                    final String responsebody = history1.imageHelper.postEntity(entity, "?cmd=mvbf56thi87w87ttie");
                    // A reply that is not JSON throws and is swallowed, and the history arrays
                    // keep their earlier contents.
                    final JSONObject jo = new JSONObject(responsebody);
                    if (jo.has("data_history")) {
                        final JSONArray ja = jo.getJSONArray("data_history");
                        if (ja.length() != 0) {
                            // A first pass counts entries so both arrays are sized exactly. Status
                            // above 6 means completed, and 6 or below means on progress. Both
                            // passes must use the same rule, or the indexes run past the arrays.
                            int completed = 0, onprogress = 0, stat;
                            // Example: statuses 3, 7 and 9 give completed 2 and onprogress 1.
                            for (int a = 0; a < ja.length(); ++a) {
                                stat = Integer.parseInt(ja.getJSONObject(a).getString("status"));
                                if (stat > 6) ++completed;
                                else ++onprogress;
                            }
                            // An empty group is stored as null, not as a zero-length array.
                            if (completed != 0) history1.completedOrders = new History.Order[completed];
                            else history1.completedOrders = null;
                            if (onprogress != 0) history1.onProgressOrders = new History.Order[onprogress];
                            else history1.onProgressOrders = null;
                            // posa and posb are the next free slots in completedOrders and
                            // onProgressOrders.
                            int posa = 0, posb = 0;
                            for (int x = 0; x < ja.length(); ++x) {
                                // Every listed field must be present; a missing one throws and
                                // stops the loop, leaving the remaining slots null.
                                String idtrx = ja.getJSONObject(x).getString("id_transaction");
                                String tanggal = ja.getJSONObject(x).getString("tanggal");
                                String tipe = ja.getJSONObject(x).getString("tipe");
                                String stats = ja.getJSONObject(x).getString("status");
                                String from = ja.getJSONObject(x).getString("from_address");
                                String to1 = ja.getJSONObject(x).getString("to_address");
                                String to2 = ja.getJSONObject(x).getString("to_address_2");
                                String price = ja.getJSONObject(x).getString("price");
                                String iddrv = ja.getJSONObject(x).getString("id_driver");
                                String namadrv = ja.getJSONObject(x).getString("nama_driver");
                                // For type "6", from_address looks like "addr|x:y:note".
                                // "P|x:y:Lobby" becomes "Lobby (P)", and just "Lobby" when addr is
                                // "null". An address with no '|' or fewer than three ':' fields is
                                // kept as it is.
                                if (tipe.equals("6")) {
                                    String[] cut = from.split("\\|");
                                    String pickupaddr = cut[0];
                                    String[] cut2 = cut.length > 1 ? cut[1].split(":") : new String[0];
                                    if (cut2.length > 2) {
                                        String note = cut2[2];
                                        if (pickupaddr.equals("null")) from = note;
                                        else from = note + " (" + pickupaddr + ")";
                                    }
                                }
                                // Uses the same status test as the counting pass, so posa and posb
                                // finish exactly at completed and onprogress.
                                if (Integer.parseInt(stats) > 6) {
                                    //completed
                                    history1.completedOrders[posa] = new History.Order(idtrx, tanggal, tipe, stats, from, to1, to2, price, iddrv, namadrv);
                                    ++posa;
                                } else {
                                    //onprogress
                                    history1.onProgressOrders[posb] = new History.Order(idtrx, tanggal, tipe, stats, from, to1, to2, price, iddrv, namadrv);
                                    ++posb;
                                }
                            }
                        } else {
                            // An empty data_history clears both groups; a reply without that key
                            // leaves them unchanged.
                            history1.completedOrders = null;
                            history1.onProgressOrders = null;
                        }
                    }
                }catch(Exception e){}
                // Posted after the catch, so the UI step runs whether or not the load worked.
                history1.runOnUiThread(new HistoryTask(history1, 0));
                break;
            default:
                final History history2 = this.history;
                try{
                    // Only the completed list's adapter is refreshed here.
                    history2.completedAdapter.notifyDataSetChanged();
                }catch (Exception e){}
        }
    }
}
