/*
 * Splits inbox work into a network call meant for a background thread and an adapter refresh meant
 * for the UI thread. Action 0 posts the user id, token and language, then hands the raw reply to
 * ResponseTask code 8 on the UI thread. If building or sending the request throws, that task
 * receives an empty string.
 */
package app.handlers;

import com.lordedor.indojek.Inbox;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * Inbox work: action 0 fetches the messages, any other action refreshes the list.
 */
public final class InboxLoadTask implements Runnable {

    public InboxLoadTask(Inbox host, int idx) {
        this.action = idx;
        this.host = host;
    }

    public final int action;
    public final Inbox host;

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                Inbox host = this.host;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(
                            HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(host.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(host.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(host.languageId, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    response = host.appHelper.postEntity(entity, "?cmd=ld56r4g6f5irutg");
                } catch (Exception e) {
                }
                host.runOnUiThread(new ResponseTask(8, host, response));
                break;
            }
            default: {
                Inbox host = this.host;
                try {
                    // notifyDataSetChanged touches views, so this branch belongs on the UI thread.
                    // Any exception here, a null adapter included, is swallowed.
                    host.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

}
