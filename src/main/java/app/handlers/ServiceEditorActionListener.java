/*
 * Runs a search on ServiceFood (mode 0) or ServiceMart (any other mode) when the keyboard sends
 * search, done, go or next. The owner is cast to match the mode. Returning true consumes the
 * action, so the keyboard's default handling, such as focus moving on next, does not happen.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordedor.indojek.ServiceFood;
import com.lordedor.indojek.ServiceMart;

/**
 * OnEditorActionListener handlers for ServiceFood and ServiceMart.
 *
 * On a search, done, go or next IME action ServiceFood's submitSearch or ServiceMart's startSearch
 * is called.
 *
 * Modes:
 * 0: ServiceFood
 * other: ServiceMart
 */
public final class ServiceEditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    /**
     * The activity must match the mode. A wrong type throws ClassCastException at cast time, which
     * is caught, and false is returned.
     */
    public final AppCompatActivity owner;

    public ServiceEditorActionListener(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        AppCompatActivity owner = this.owner;
        switch (mode) {
            case 0:
                // Any other action id, such as IME_NULL, returns false and leaves the event to
                // default handling.
                if (id == EditorInfo.IME_ACTION_SEARCH ||
                        id == EditorInfo.IME_ACTION_DONE ||
                        id == EditorInfo.IME_ACTION_GO ||
                        id == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        ((ServiceFood) owner).submitSearch();
                        return true;
                    } catch (Exception e) {
                    }
                }
                return false;
            default:
                if (id == EditorInfo.IME_ACTION_SEARCH ||
                        id == EditorInfo.IME_ACTION_DONE ||
                        id == EditorInfo.IME_ACTION_GO ||
                        id == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        ((ServiceMart) owner).startSearch();
                        return true;
                    } catch (Exception e) {
                    }
                }
                return false;
        }
    }
}
