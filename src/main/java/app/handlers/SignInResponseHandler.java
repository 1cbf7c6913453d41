/*
 * Applies a sign-in server response to SignIn. The loading view is hidden, the JSON is parsed, and
 * the res_code value chooses the outcome. Code 0 shows res_message as a toast. Code 1 stores the
 * user id, token and name in the local database, then opens Home with first_start 1 and finishes
 * SignIn. Kind 0 also stores the scaled location and handles code 7 through showNotice and code 8
 * through showMessage, while the other kinds handle 8 but not 7. Any parse or lookup failure is
 * swallowed.
 */
package app.handlers;

import com.lordedor.indojek.Home;

import org.json.JSONObject;

public final class SignInResponseHandler implements Runnable {
    public final java.lang.String json;
    public final com.lordedor.indojek.SignIn signIn;
    public final int kind;

    public SignInResponseHandler(com.lordedor.indojek.SignIn rcvr, java.lang.String str, int kind) {
        this.kind = kind;
        this.signIn = rcvr;
        this.json = str;
    }

    @Override
    public final void run() {
        com.lordedor.indojek.SignIn rcvr = this.signIn;
        String json = this.json;
        switch (this.kind) {
            case 0:
                try {
                    rcvr.loadingDialog.setVisibility(android.view.View.GONE);
                    JSONObject jsonobj = new JSONObject(json);
                    if (jsonobj.has("res_code")) {
                        // res_code is read as a string and then parsed, so a non-numeric value
                        // throws and ends the handler silently. Codes that are not listed do
                        // nothing.
                        int rescode = Integer.parseInt(jsonobj.getString("res_code"));
                        switch (rescode) {
                            case 0:
                                final android.widget.Toast t = android.widget.Toast.makeText(rcvr, jsonobj.getString("res_message"), android.widget.Toast.LENGTH_LONG);
                                t.show();
                                break;
                            case 1:
                                final String id_user = jsonobj.getString("id_user");
                                final String token = jsonobj.getString("token");
                                final String fname_user = jsonobj.getString("name");
                                // The database is opened and closed around each update, so
                                // updateSettings and updateExtras each get their own open and
                                // close pair.
                                rcvr.db.openDatabase();
                                rcvr.db.updateSettings(id_user, token, fname_user);
                                rcvr.db.close();
                                rcvr.db.openDatabase();
                                // Coordinates are stored as text of ints scaled by 1E6 and
                                // truncated: latitude 1.5 becomes 1500000, and 1.2345678 becomes
                                // 1234567.
                                rcvr.db.updateExtras(String.valueOf((int) (rcvr.latitude * 1E6)), String.valueOf((int) (rcvr.longitude * 1E6)));
                                rcvr.db.close();
                                final android.content.Intent intent = new android.content.Intent(rcvr, Home.class);
                                intent.putExtra("first_start", 1);
                                rcvr.startActivity(intent);
                                rcvr.finish();
                                break;
                            case 7:
                                rcvr.showNotice(jsonobj.getString("res_message"));
                                break;
                            case 8:
                                rcvr.showMessage(jsonobj.getString("res_message"));
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // Every kind other than 0 handles codes 0, 1 and 8 only. On code 1 it stores the user
            // settings but not the location extras.
            default:
                try {
                    rcvr.loadingDialog.setVisibility(android.view.View.GONE);
                    JSONObject jsonobj = new JSONObject(json);
                    if (jsonobj.has("res_code")) {
                        int rescode = Integer.parseInt(jsonobj.getString("res_code"));
                        switch (rescode) {
                            case 0:
                                rcvr.loadingDialog.setVisibility(android.view.View.GONE);
                                final android.widget.Toast t = android.widget.Toast.makeText(rcvr, jsonobj.getString("res_message"), android.widget.Toast.LENGTH_LONG);
                                t.show();
                                break;
                            case 1:
                                final String id_user = jsonobj.getString("id_user");
                                final String token = jsonobj.getString("token");
                                final String fname_user = jsonobj.getString("name");
                                rcvr.db.openDatabase();
                                rcvr.db.updateSettings(id_user, token, fname_user);
                                rcvr.db.close();
                                final android.content.Intent intent = new android.content.Intent(rcvr, Home.class);
                                intent.putExtra("first_start", 1);
                                rcvr.startActivity(intent);
                                rcvr.finish();
                                break;
                            case 8: //isi pesan
                                rcvr.loadingDialog.setVisibility(android.view.View.GONE);
                                rcvr.showMessage(jsonobj.getString("res_message"));
                                break;
                        }
                    }
                }catch (Exception e)
                {
                }
        }
    }
}
