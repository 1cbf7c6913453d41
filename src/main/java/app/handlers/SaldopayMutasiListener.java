/*
 * Click handler for the SaldopayMutasi screen. Code 0 starts a background thread, shows the
 * loading view, then starts a second thread. Any other code opens SaldopayTopUp and finishes this
 * screen.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import androidx.activity.b_2;
import androidx.activity.g_2;

import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayTopUp;

public final class SaldopayMutasiListener implements View.OnClickListener {

    public SaldopayMutasiListener(SaldopayMutasi host, int idx) {
        this.action = idx;
        this.host = host;
    }

    public final int action;
    public final SaldopayMutasi host;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                SaldopayMutasi host = this.host;
                new Thread(new g_2(host, 8)).start();
                host.loadingDialog.setVisibility(View.VISIBLE);
                new Thread(new b_2(host, 15)).start();
                break;
            }
            default: {
                SaldopayMutasi host = this.host;
                Intent intent = new Intent(host, SaldopayTopUp.class);
                host.startActivity(intent);
                // Finishing takes this screen off the back stack, so leaving top-up does not come
                // back here.
                host.finish();
                break;
            }
        }
    }
}
