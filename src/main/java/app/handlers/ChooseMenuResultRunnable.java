/*
 * Applies a server reply on the ChooseMenu screen. It hides the loading view, parses body as JSON
 * and acts on res_code, and action 0 marks the subscribe request. Code 0 shows the server message
 * for that request, code 1 flips the subscribe state and icon, and code 9 clears the stored
 * settings and returns to Main.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lordedor.indojek.ChooseMenu;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.R;

import org.json.JSONObject;

public final class ChooseMenuResultRunnable implements Runnable {
    public final int mode;
    public final ChooseMenu menu;
    /**
     * Raw response text; malformed JSON or a missing res_message ends run after the loading view
     * has been hidden.
     */
    public final String body;

    public ChooseMenuResultRunnable(ChooseMenu menu, String body, int mode) {
        this.menu = menu;
        this.body = body;
        this.mode = mode;
    }

    @Override
    public void run() {
        ChooseMenu owner = menu;
        String json = body;
        int action = mode;
        try {
            // Hidden before parsing, so the loading view goes away even when the body cannot be
            // parsed.
            owner.loadingDialog.setVisibility(View.GONE);
            int res_code;
            String res_message;
            JSONObject response = new JSONObject(json);
            if (response.has("res_code")) {
                // res_code arrives as a string and is parsed to an int; a non-numeric value throws
                // past every branch, and codes other than 0, 1 and 9 change nothing.
                switch (res_code = Integer.parseInt(response.getString("res_code"))) {
                    case 0: {
                        if (action == 0) {
                            res_message = response.getString("res_message");
                            Toast.makeText(owner, res_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    case 1:
                        // Only the subscribe request toggles the subscribe icon
                        if (action == 0) {
                            // selectedMenuCount works as an on/off flag here: 0 becomes 1 with the
                            // on icon, and any other value resets to 0 with the off icon.
                            switch (owner.selectedMenuCount) {
                                case 0: {
                                    owner.selectedMenuCount = 1;
                                    owner.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_on);
                                }
                                break;

                                default: {
                                    owner.selectedMenuCount = 0;
                                    owner.subscribeIcon.setImageResource(R.mipmap.bt_subscribe_off_white);
                                }
                                break;
                            }
                        }
                        break;

                    case 9: {
                        // Clear the stored session and return to Main
                        owner.database.openDatabase();
                        // All three settings values are written as "0", and the database is closed
                        // again before the activity switch.
                        owner.database.updateSettings("0", "0", "0");
                        owner.database.close();

                        res_message = response.getString("res_message");
                        Toast.makeText(owner, res_message, Toast.LENGTH_LONG).show();

                        owner.startActivity(new Intent(owner, Main.class));
                        owner.finish();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }
}
