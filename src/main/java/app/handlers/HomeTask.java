/*
 * Performs one of four jobs for the Home screen, chosen by the mode given at construction. Modes 0
 * and 1 post the user's id, token and language as a multipart text form to two server commands.
 * They hand the reply to a task queued on the UI thread. Mode 2 installs the promo pager once
 * every promo image is loaded, and any other mode shows the promo dialog when a promo bitmap
 * exists. Modes 2 and up touch views, so they need the UI thread.
 */
package app.handlers;

import android.os.Handler;
import android.view.View;

import com.lordedor.indojek.Home;
import com.lordedor.indojek.R;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class HomeTask implements Runnable {

	private final int mode;
	private final Home home;

	public HomeTask(Home home, int mode){
		this.mode = mode;
		this.home = home;
	}

	@Override
	public final void run() {
		// result stays empty when building or posting throws, and the UI-side task still runs and
		// receives "" in that case.
		String result="";

		switch (this.mode){
			case 0:
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentType type = ContentType.TEXT_PLAIN;
					builder.addPart("id_user", new StringBody(home.userId, type));
					builder.addPart("token", new StringBody(home.userToken, type));
					builder.addPart("lang", new StringBody(home.userLanguageCode, type));
					HttpEntity entity = builder.build();
					result = home.uiHelper.postEntity(entity, "?cmd=zhmd768thirytjety");
				} catch (Exception e) {
				}
				home.runOnUiThread(new ResponseTask(7, home, result));
				break;

			case 1:
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentType type = ContentType.TEXT_PLAIN;
					builder.addPart("id_user", new StringBody(home.userId, type));
					builder.addPart("token", new StringBody(home.userToken, type));
					builder.addPart("lang", new StringBody(home.userLanguageCode, type));
					HttpEntity entity = builder.build();
					result = home.uiHelper.postEntity(entity, "?cmd=kdfh7t64ri75tiu");
				} catch (Exception e) {
				}
				home.runOnUiThread(new HomeResponseTask(home, result, 1));
				break;

			case 2:
				try {
					boolean allLoaded = true;
					// Each promo entry needs a bitmap, and a null promoBitmaps array counts as not
					// loaded. With zero promos the loop never runs and allLoaded stays true.
					for (int i = 0; i < Home.promoData.length; i++) {
						if (Home.promoBitmaps == null || Home.promoBitmaps[i] == null) allLoaded = false;
					}
					// The null check on promoAdapter makes this setup run at most once; later
					// calls with everything loaded change nothing.
					if (allLoaded && home.promoAdapter == null) {
						home.promoAdapter = new Home.PromoPagerAdapter(home.getSupportFragmentManager());
						home.promoPager = home.findViewById(R.id.pager);
						home.promoPager.setAdapter(home.promoAdapter);
						// Auto-sliding starts only with two or more promos: the index is reset to
						// 0, and HomeSliderTask mode 3 is posted 5000 ms later on a new Handler
						// bound to the calling thread's looper.
						if (Home.promoCount > 1) {
							home.promoIndex = 0;
							home.handler = new Handler();
							home.handler.postDelayed(new HomeSliderTask(home, 3), 5000);
						}
						home.promoLoadingImage.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				break;

			default:
				try {
					if (home.promoBitmap != null) home.showPromoDialog();
				} catch (Exception e) {
				}
				break;
		}
	}
}
