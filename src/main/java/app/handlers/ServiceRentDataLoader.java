/*
 * Runs as a Runnable and writes straight into ServiceRent's fields and views, so it has to run on
 * the UI thread. Each run hides loadingLayout first and then parses the JSON once. Variant data
 * ends up in variantOptions, one row of id, price and name per variant, plus the selected
 * variantId, variantPrice and variantName. Menu data ends up in menuItems and is displayed through
 * showMenuList.
 */
package app.handlers;

import android.widget.ArrayAdapter;

import com.lordedor.indojek.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies a server JSON response to ServiceRent. Kind 0 fills the variant spinner; any other kind
 * fills the menu list. Any exception, such as malformed JSON or a missing key, is swallowed
 * and the remaining steps are skipped.
 */
public final class ServiceRentDataLoader implements java.lang.Runnable {
    public final com.lordedor.indojek.ServiceRent rent;
    /**
     * The raw response text, parsed again on each run.
     */
    public final java.lang.String json;
    public final int kind;

    public ServiceRentDataLoader(com.lordedor.indojek.ServiceRent rent, java.lang.String str, int kind) {
        this.kind = kind;
        this.rent = rent;
        this.json = str;
    }

    @Override
    public final void run() {
        com.lordedor.indojek.ServiceRent rent = this.rent;
        String json = this.json;
        switch (this.kind) {
            case 0: {
                // variants shown in the spinner
                String[] _list;
                try {
                    // The loading layout is hidden before parsing, so it disappears even when the
                    // JSON is malformed.
                    rent.loadingLayout.setVisibility(android.view.View.GONE);
                    JSONObject jsonobj = new JSONObject(json);
                    // With no data_variant key, the selected variant fields are cleared. A key
                    // holding an empty array changes nothing and leaves the earlier variants and
                    // selection in place.
                    if (jsonobj.has("data_variant")) {
                        JSONArray variantarray = jsonobj.getJSONArray("data_variant");
                        if (variantarray.length() != 0) {
                            // A single variant gets a plain adapter and is selected at once, so
                            // there is nothing for the user to pick.
                            if (variantarray.length() == 1) {
                                rent.variantOptions = (String[][]) Array.newInstance(String.class, 1, 3);
                                final ArrayList list = new ArrayList();
                                rent.variantOptions[0][0] = variantarray.getJSONObject(0).getString("id_variant"); //id
                                rent.variantOptions[0][1] = variantarray.getJSONObject(0).getString("price"); //harga
                                rent.variantOptions[0][2] = variantarray.getJSONObject(0).getString("name"); //nama
                                // The price is grouped with US commas and the commas are turned
                                // into dots, so 150000 becomes 150.000 and the label reads name
                                // (Rp. 150.000). A price that is not an int throws
                                // NumberFormatException and ends the whole branch.
                                String price = String.format(Locale.US, "%,d", Integer.parseInt(rent.variantOptions[0][1])).replace(',', '.');
                                list.add(rent.variantOptions[0][2] + " (" + String.format("Rp. %s", price) + ")");
                                final ArrayAdapter<String> spin_adapter = new ArrayAdapter(rent, R.layout.inc_spinner_service_variant, list);
                                spin_adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                                rent.variantSpinner.setAdapter(spin_adapter);
                                // _list is row 0 of variantOptions, so the three selected fields
                                // take that row's id, price and name.
                                _list = rent.variantOptions[0];
                                rent.variantId = _list[0]; //id
                                rent.variantPrice = _list[1]; //harga
                                rent.variantName = _list[2]; //nama
                            } else {
                                final ArrayList list2 = new ArrayList();
                                rent.variantOptions = (String[][]) Array.newInstance(String.class, variantarray.length(), 3);
                                for (int i2 = 0; i2 < variantarray.length(); i2++) {
                                    rent.variantOptions[i2][0] = variantarray.getJSONObject(i2).getString("id_variant"); //id
                                    rent.variantOptions[i2][1] = variantarray.getJSONObject(i2).getString("price"); //harga
                                    rent.variantOptions[i2][2] = variantarray.getJSONObject(i2).getString("name"); //nama
                                    String price = String.format(Locale.US, "%,d", Integer.parseInt(rent.variantOptions[i2][1])).replace(',', '.');
                                    list2.add(rent.variantOptions[i2][2] + " (" + String.format("Rp. %s", price) + ")");
                                }
                                try {
                                    // adapterCount is the number of real variants, taken before
                                    // the prompt is appended, so the prompt sits one past the last
                                    // variant. With 3 variants it is at index 3, which is also the
                                    // initial selection.
                                    final int adapterCount = list2.size();
                                    list2.add(rent.getResources().getString(R.string.ServiceRentChooseVariant));
                                    // ServiceRentSpinnerAdapter receives rent twice, then the list
                                    // and the variant count.
                                    ServiceRentSpinnerAdapter adapter = new ServiceRentSpinnerAdapter(rent, rent, list2, adapterCount);
                                    adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                                    rent.variantSpinner.setAdapter(adapter);
                                    rent.variantSpinner.setSelection(adapterCount);
                                    // With several variants nothing is chosen yet, so the selected
                                    // fields stay empty until the user picks one.
                                    rent.variantId = "";rent.variantPrice = "";rent.variantName = "";
                                } catch (Exception e) {
                                    // If the custom adapter fails, a plain adapter shows list2 as
                                    // built so far and selects index 0. The selected variant
                                    // fields keep their previous values.
                                    ArrayAdapter<String> adapter = new ArrayAdapter(rent, R.layout.inc_spinner_service_variant, list2);
                                    adapter.setDropDownViewResource(R.layout.inc_spinner_service_item);
                                    rent.variantSpinner.setAdapter(adapter);
                                    rent.variantSpinner.setSelection(0);
                                }
                            }
                        }
                    } else {
                        rent.variantId = "";rent.variantPrice = "";rent.variantName = "";
                    }
                } catch (Exception e2) {
                }
                return;
            }
            default: {
                try {
                    rent.loadingLayout.setVisibility(android.view.View.GONE);
                    JSONObject jsonobj = new JSONObject(json);
                    if (jsonobj.has("data_menu")) {
                        JSONArray arr = jsonobj.getJSONArray("data_menu");
                        if (arr.length() != 0) {
                            // Menu items are replaced only for a non-empty array. An empty array
                            // keeps the old ones and does not show the empty view.
                            rent.menuItems = new com.lordedor.indojek.ServiceRent.CategoryItem[arr.length()];
                            // Each entry needs id_menu, name and description. A missing key throws
                            // JSONException, which leaves the later slots of menuItems null and
                            // skips showMenuList.
                            for (int i2 = 0; i2 < arr.length(); i2++) {
                                final String idMenu = arr.getJSONObject(i2).getString("id_menu");
                                final String name = arr.getJSONObject(i2).getString("name");
                                final String desc = arr.getJSONObject(i2).getString("description");
                                rent.menuItems[i2] = new com.lordedor.indojek.ServiceRent.CategoryItem(idMenu, name, desc);
                            }
                            rent.showMenuList();
                        }
                    } else {
                        // Without a data_menu key the list adapter is removed and the empty view
                        // is shown.
                        rent.menuList.setAdapter(null);
                        rent.noMenuLayout.setVisibility(android.view.View.VISIBLE);
                    }
                }catch (Exception e) {
                }
                return;
            }
        }
    }
}
