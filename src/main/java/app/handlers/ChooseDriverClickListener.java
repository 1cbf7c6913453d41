/*
 * Click handler for the driver-choice screen: mode 0 finishes the screen with a cancel result, and
 * any other mode hides its loading dialog.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.ChooseDriver;

public final class ChooseDriverClickListener implements View.OnClickListener {

    public final ChooseDriver driver;

    public final int mode;

    public ChooseDriverClickListener(ChooseDriver driver, int mode) {
        this.mode = mode;
        this.driver = driver;
    }

    @Override
    public void onClick(View v) {
        // Every nonzero mode takes the default branch that hides the dialog.
        switch (mode){
            case 0:
        driver.finishWithCancel();
                break;
                default:
                   driver.dialogLoading.setVisibility(View.GONE);
        }
    }
}
