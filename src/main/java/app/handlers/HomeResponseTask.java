/*
 * Applies one server reply to Home on the UI thread, split by kind. Kind 0 parses JSON and may
 * prompt for an update. Any other kind first tries the reply as a "######"-separated blob and
 * falls back to JSON. Every failure, such as malformed JSON or a non-numeric code, is swallowed,
 * so a bad reply changes nothing.
 */
package app.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.Main;

import org.json.JSONObject;

/**
 * Runs on the UI thread with a Home reply. Kind 0: version check, a version above 79 shows the
 * update dialog. Kind 1: the settings blob of 7 "######" parts, parts 0-5 stored by key; as JSON
 * only res_code 9 acts (user reset, back to Main).
 */
public final class HomeResponseTask implements Runnable {
    public final Home home;
    public final String response;
    public final int kind;

    public HomeResponseTask(Home home, String response, int kind) {
        this.home = home;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            if (kind == 0) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("res_code") && Integer.parseInt(jsonResponse.getString("res_code")) == 1) {
                    // For example, res_message "80" opens the update dialog while "79" does not. A
                    // non-numeric message throws and is ignored.
                    if (Integer.parseInt(jsonResponse.getString("res_message")) > 79) {
                        home.showUpdateDialog();
                    }
                }
                return;
            }
            String[] dataSetting = response.split("######");
            // Only exactly seven parts are accepted; "a######b" splits into two and goes to the
            // JSON branch. split drops trailing empty parts, so a blob whose last parts are empty
            // also fails this check.
            if (dataSetting.length == 7) {
                String[] keys = {"1000", "1004", "1005", "2004", "2005", "2006"};
                // Part i is saved under keys[i], so part 6 is never stored. The database is opened
                // and closed around each single write.
                for (int i = 0; i < keys.length; i++) {
                    home.localDatabase.openDatabase();
                    home.localDatabase.updateRecord(keys[i], dataSetting[i]);
                    home.localDatabase.close();
                }
            } else {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("res_code") && Integer.parseInt(jsonResponse.getString("res_code")) == 9) {
                    home.localDatabase.openDatabase();
                    home.localDatabase.updateSettings("0", "0", "0");
                    home.localDatabase.close();
                    Toast.makeText(home, jsonResponse.getString("res_message"), Toast.LENGTH_LONG).show();
                    home.startActivity(new Intent(home, Main.class));
                    home.finish();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
