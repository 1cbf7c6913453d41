/*
 * Handles clicks on KuponPromo by mode. Mode 0 closes the screen with RESULT_CANCELED, and any
 * other mode only hides the loading view.
 */
package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lordedor.indojek.KuponPromo;

public final class KuponPromoClickListener implements View.OnClickListener {
    public final int mode;
    public final KuponPromo promo;

    public KuponPromoClickListener(KuponPromo promo, int mode) {
        this.mode = mode;
        this.promo = promo;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                Activity activity = promo;
                Intent intent = new Intent();
                // An empty Intent is still passed, so the caller gets non-null data with no extras
                // alongside the cancellation.
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
            break;

            default: {
                KuponPromo promo = this.promo;
                promo.loadingDialog.setVisibility(View.GONE);
            }
            break;
        }
    }
}
