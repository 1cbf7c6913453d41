/*
 * Background work for the menu screen, run on a worker thread, with the action code picking the
 * job. Action 0 posts the user id, token, merchant id and language as a multipart form, then hands
 * the raw response text to ChooseMenuResultRunnable on the UI thread. Any other action walks the
 * menu items, fetching each photo and asking the UI thread to refresh after each one, until the
 * screen's exiting flag is set.
 */
package app.handlers;

import com.lordedor.indojek.ChooseMenu;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class ChooseMenuTask implements Runnable {
	public final int action;
	public final ChooseMenu owner;

	public ChooseMenuTask(ChooseMenu owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		ChooseMenu m = this.owner;
		switch (this.action) {
			case 0:
				// The response starts empty, so the UI thread is still called, with "", when
				// building or posting the request throws.
				String response = "";
				try {
					// prepare HTTP multi-part request
					MultipartEntityBuilder entity = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("id_user", new StringBody(m.userId, ContentType.TEXT_PLAIN));
					entity.addPart("token", new StringBody(m.userToken, ContentType.TEXT_PLAIN));
					entity.addPart("id_merchant", new StringBody(String.valueOf(m.merchantId), ContentType.TEXT_PLAIN));
					entity.addPart("lang", new StringBody(m.languageCode, ContentType.TEXT_PLAIN));
					// The command posted depends on selectedMenuCount. Zero selected items uses
					// the first command, and any other count uses the second.
					HttpEntity entityBuild = entity.build();

					// execute the request
					if (m.selectedMenuCount == 0)
						response = m.preferences.postEntity(entityBuild, "?cmd=zef67yt5ght6ty78i");
					else
						response = m.preferences.postEntity(entityBuild, "?cmd=zbhdf67y5ith89riu");
				} catch (Exception err) {}

				// hand the result to the UI thread
				m.runOnUiThread(new ChooseMenuResultRunnable(m, response, 0));
				return;

			default:
				// Any exception ends the loop silently, and the items after the failing one keep
				// whatever photo they had.
				try {
					// load image for each
					for (ChooseMenu.MenuItem item : m.menuItems) {
						// Once exiting is true, each remaining item gets a null photo instead of a
						// network fetch.
						if (!m.exiting) {
							String p = ("?cmd=vnd5t4875yorgyi&id_user=" + m.userId + "&token=" + m.userToken + "&id_menu=" + item.code);
							item.photo = m.preferences.loadImage(item.code, 4,item.categoryId, p);
							// A refresh is posted for each loaded item, so n items cause up to n
							// UI updates.
							m.runOnUiThread(new MenuLoader(m, 1));
						} else item.photo = null;
					}
				} catch (Exception err) {}
		}
	}
}
