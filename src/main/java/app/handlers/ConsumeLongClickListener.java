package app.handlers;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    public final int mode;

    public ConsumeLongClickListener(int mode) {
        this.mode = mode;
    }

    // Consumes the long click so that no default action runs.
    @Override
    public final boolean onLongClick(View view) {
        // Both branches return true, so the mode value never changes the result.
        switch (this.mode) {
            default:
                return true;
            case 0:
                return true;
        }
    }
}
