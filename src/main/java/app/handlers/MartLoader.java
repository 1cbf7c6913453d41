package app.handlers;

import android.graphics.Bitmap;

import com.lordedor.indojek.ServiceMart;

public final class MartLoader implements Runnable {
    public final int mode;
    public final ServiceMart mart;

    public MartLoader(ServiceMart mart, int mode) {
        this.mode = mode;
        this.mart = mart;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ServiceMart instance = mart;
                try {
                    ServiceMart.slideImages = new Bitmap[ServiceMart.slides.length];
                    for (int x=0; x<ServiceMart.slides.length; x++) {
                        if (!instance.loadingStopped)
                            ServiceMart.slideImages[x] = instance.session.fetchImage(ServiceMart.slides[x][0], Integer.parseInt(ServiceMart.slides[x][1]), "?cmd=idj564rgf765igt&id_user=" + instance.userId + "&token=" + instance.token + "&id_slide_promo=" + ServiceMart.slides[x][0]);
                        else
                            ServiceMart.slideImages[x] = null;
                    }
                } catch (Exception e) {
                }

                instance.runOnUiThread(new MartRunnable(instance, 1));
            }
            break;

            case 1: {
                ServiceMart instance = mart;
                try {
                    for (ServiceMart.MartCategory category : instance.categories) {
                        if (!instance.loadingStopped) {
                            category.image = instance.session.fetchIcon(category.id, 1, 1, "?cmd=nbmfh76thiwyti5&id_user=" + instance.userId + "&token=" + instance.token + "&id_category=" + category.id);
                            instance.runOnUiThread(new MartLoader(instance, 2));
                        } else
                            category.image = null;
                    }
                } catch (Exception e) {
                }
            }
            break;

            default: {
                ServiceMart instance = mart;
                try {
                    instance.categoryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
            break;
        }
    }
}
