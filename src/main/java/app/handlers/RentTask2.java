/*
 * Background and UI-thread jobs for a ServiceRent screen, chosen by kind. kind 0 posts the user's
 * credentials and bookingTitle as id_category, and passes the reply to ServiceRentDataLoader, with
 * an empty reply when the request fails. kind 1 fetches an image for each entry in rent.categories
 * and, after each one, queues a kind 2 job on the UI thread that refreshes categoryAdapter. Kinds
 * 0 and 1 block on the network and belong off the UI thread, while kind 2 and any other value,
 * which refreshes menuAdapter, only call notifyDataSetChanged.
 */
package app.handlers;

import com.lordedor.indojek.ServiceRent;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class RentTask2 implements Runnable {
    public final ServiceRent rent;
    public final int kind;

    public RentTask2(ServiceRent rent, int kind) {
        this.kind = kind;
        this.rent = rent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.addPart("id_user", new StringBody(rent.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(rent.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("id_category", new StringBody(String.valueOf(rent.bookingTitle), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(rent.languageCode, ContentType.TEXT_PLAIN));
                    HttpEntity entity = builder.build();
                    response = rent.apiHelper.postEntity(entity, "?cmd=wbd5764rgiyuryi");
                } catch (Exception ignored) {
                }
                // The reply is handed to ServiceRentDataLoader with kind 1 on the main thread, because
                // this job runs off it.
                rent.runOnUiThread(new ServiceRentDataLoader(rent, response, 1));
                break;
            }
            case 1: {
                // Load each category's image unless cancelled, refreshing the list after each one
                try {
                    // An exception from loadImage ends the whole loop, so the later categories get
                    // no new image.
                    for (ServiceRent.CategoryItem category : rent.categories) {
                        // homeRequested is checked before each image, so once it is set the
                        // remaining categories get a null image and no more requests are sent.
                        if (!rent.homeRequested) {
                            category.image = rent.apiHelper.loadImage(category.id, 1, 1,
                                    "?cmd=nbmfh76thiwyti5&id_user=" + rent.userId + "&token=" + rent.userToken + "&id_category=" + category.id);
                            rent.runOnUiThread(new RentTask2(rent, 2));
                        } else {
                            category.image = null;
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 2:
                try {
                    rent.categoryAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    rent.menuAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
