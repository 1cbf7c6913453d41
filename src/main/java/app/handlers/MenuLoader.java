/*
 * Loads the merchant menu for ChooseMenu and refreshes its list. Kind 0 is meant for a background
 * thread and posts two multipart requests through preferences. The first returns data_menu, which
 * is parsed into menuItems. The second returns merchant data whose status_cache feeds the merchant
 * image load, and that response then goes to ResponseTask kind 3 on the UI thread. Any other kind
 * tells menuAdapter to redraw and must run on the UI thread.
 */
package app.handlers;

import com.lordedor.indojek.ChooseMenu;

import app.tasks.ResponseTask;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MenuLoader implements Runnable {
    public final int kind;

    public final ChooseMenu owner;

    public MenuLoader(ChooseMenu owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChooseMenu chooseMenu = owner;
                String string2 = "";
                try {
                    MultipartEntityBuilder mul = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    mul.addPart("id_user", new StringBody(chooseMenu.userId, ContentType.TEXT_PLAIN));
                    mul.addPart("token", new StringBody(chooseMenu.userToken, ContentType.TEXT_PLAIN));
                    mul.addPart("tipe", new StringBody(String.valueOf(chooseMenu.serviceType), ContentType.TEXT_PLAIN));
                    mul.addPart("id_merchant", new StringBody(String.valueOf(chooseMenu.merchantId), ContentType.TEXT_PLAIN));
                    mul.addPart("lang", new StringBody(chooseMenu.languageCode, ContentType.TEXT_PLAIN));

                    HttpEntity entity = mul.build();
                    String string3 = chooseMenu.preferences.postEntity(entity, "?cmd=udf54rg678yoiru");
                    // string3 must be a JSON object. If parsing fails, control jumps to the catch
                    // with string2 still empty, so the second request never runs.
                    JSONObject jSONObject = new JSONObject(string3);
                    if (jSONObject.has("data_menu")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("data_menu");
                        // An empty data_menu sets menuItems to null. A response without data_menu
                        // leaves the previous menuItems as it was.
                        if (jSONArray.length() != 0) {
                            chooseMenu.menuItems = new ChooseMenu.MenuItem[jSONArray.length()];
                            String string5 = "";
                            // Each field is read with getString. A missing key, or a non-numeric
                            // price, status_cache, fav_user or fav_count, throws and leaves the
                            // later slots of the new array null.
                            for (int i4 = 0; i4 < jSONArray.length(); i4++) {
                                String string6 = jSONArray.getJSONObject(i4).getString("id_menu");
                                // Colons and apostrophes are removed from the item name, so
                                // "Chef's: Rice" becomes "Chefs Rice".
                                String string7 = jSONArray.getJSONObject(i4).getString("name").replaceAll(":", "").replaceAll("'", "");
                                String string8 = jSONArray.getJSONObject(i4).getString("description");
                                int price = Integer.parseInt(jSONArray.getJSONObject(i4).getString("price"));
                                int status_cache = Integer.parseInt(jSONArray.getJSONObject(i4).getString("status_cache"));
                                int fav_user = Integer.parseInt(jSONArray.getJSONObject(i4).getString("fav_user"));
                                int fav_count = Integer.parseInt(jSONArray.getJSONObject(i4).getString("fav_count"));
                                String string12 = jSONArray.getJSONObject(i4).getString("category_name");
                                // Only the first item of each category carries the category header
                                String categoryHeader;
                                // Each item is compared only with the previous category name.
                                // Categories A, A, B give the headers "A", "", "B", and A, B, A
                                // give "A", "B", "A".
                                if (string12.equals(string5)) {
                                    categoryHeader = "";
                                } else {
                                    string5 = string12;
                                    categoryHeader = string5;
                                }
                                chooseMenu.menuItems[i4] = new ChooseMenu.MenuItem(i4, string6, string7, string8, price, categoryHeader, status_cache, fav_user, fav_count);
                            }
                        } else {
                            chooseMenu.menuItems = null;
                        }
                    }

                    // The second request carries no tipe field, only the user, token, merchant and
                    // language.
                    MultipartEntityBuilder mul2 = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    mul2.addPart("id_user", new StringBody(chooseMenu.userId, ContentType.TEXT_PLAIN));
                    mul2.addPart("token", new StringBody(chooseMenu.userToken, ContentType.TEXT_PLAIN));
                    mul2.addPart("id_merchant", new StringBody(String.valueOf(chooseMenu.merchantId), ContentType.TEXT_PLAIN));
                    mul2.addPart("lang", new StringBody(chooseMenu.languageCode, ContentType.TEXT_PLAIN));

                    string2 = chooseMenu.preferences.postEntity(mul2.build(), "?cmd=rbdfyug5r467rhi");
                    // The merchant image loads only without a slow connection, and not while the
                    // screen is exiting. status_cache from the second response is passed to
                    // loadImage.
                    if (!chooseMenu.slowConnection) {
                        // status_cache is parsed as a number from the second response. A missing
                        // or non-numeric value throws before the image load and leaves
                        // merchantBitmap unchanged.
                        int intValue2 = Integer.parseInt(new JSONObject(string2).getString("status_cache"));
                        if (!chooseMenu.exiting) {
                            chooseMenu.merchantBitmap = chooseMenu.preferences.loadImage(String.valueOf(chooseMenu.merchantId), 2, intValue2, "?cmd=quhd76yiuhr7iti&id_user=" + chooseMenu.userId + "&token=" + chooseMenu.userToken + "&id_merchant=" + chooseMenu.merchantId);
                        } else {
                            chooseMenu.merchantBitmap = null;
                        }
                    }
                } catch (Exception ignored) {
                }
                
                // This runs even after a failure, so ResponseTask kind 3 always gets string2,
                // which is empty if the second request was not reached.
                chooseMenu.runOnUiThread(new ResponseTask(3, chooseMenu, string2));
                return;
            }
            
            default: {
                ChooseMenu chooseMenu = owner;
                try {
                    // Exceptions here, such as a null adapter, are swallowed.
                    chooseMenu.menuAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                return;
            }
        
        }
    }
}
