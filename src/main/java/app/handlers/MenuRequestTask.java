/*
 * Posts the user id, token, a menu id and the language as a multipart form from a worker thread
 * and hands the response text to the menu screen on the UI thread. endpoint chooses between two
 * command query strings: 1 uses the first and any other value the second.
 */
package app.handlers;

import com.lordedor.indojek.ChooseMenu;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class MenuRequestTask implements Runnable {
    public final ChooseMenu menu;
    public final String menuId;
    public final int endpoint;

    public MenuRequestTask(ChooseMenu menu, String menuId, int endpoint) {
        this.menu = menu;
        this.menuId = menuId;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        ChooseMenu menu = this.menu;
        String menuId = this.menuId;
        int endpoint = this.endpoint;

        // Starts empty so that if building or posting throws, ChooseMenuResultRunnable still runs
        // and receives "".
        String responseText = "";

        try {
            HttpEntity entity = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addPart("id_user", new StringBody(menu.userId, ContentType.TEXT_PLAIN))
                    .addPart("token", new StringBody(menu.userToken, ContentType.TEXT_PLAIN))
                    .addPart("id_menu", new StringBody(String.valueOf(menuId), ContentType.TEXT_PLAIN))
                    .addPart("lang", new StringBody(menu.languageCode, ContentType.TEXT_PLAIN))
                    .build();

            if (endpoint == 1) {
                responseText = menu.preferences.postEntity(entity, "?cmd=zcbfuh8675thourut");
            } else {
                responseText = menu.preferences.postEntity(entity, "?cmd=zdgd567gykhfiutoe");
            }
        } catch (Exception e) {
        }

        // run executes off the main thread, so the result is handed over through runOnUiThread.
        menu.runOnUiThread(new ChooseMenuResultRunnable(menu, responseText, 1));
    }
}
