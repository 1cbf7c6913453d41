/*
 * Click listener that hides fromLayout and shows toLayout; action 0 and every other action do
 * exactly the same, so the code makes no difference.
 */
package app.handlers;

import android.view.View;
import android.widget.RelativeLayout;

public final class VisibilitySwapClickListener implements View.OnClickListener {
    public final RelativeLayout fromLayout;
    public final RelativeLayout toLayout;
    public final int action;

    public VisibilitySwapClickListener(RelativeLayout fromLayout, RelativeLayout toLayout, int action) {
        this.fromLayout = fromLayout;
        this.toLayout = toLayout;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // GONE also removes the hidden layout from its parent's layout space, unlike
                // INVISIBLE.
                fromLayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.VISIBLE);
                break;
            default:
                fromLayout.setVisibility(View.GONE);
                toLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
