// Stands in for androidx.customview.widget.ViewDragHelper as SideSheetBehavior reads it.
package dragging;

public class DragHelper {
    public int state;

    public boolean isSettling() {
        return state == 2;
    }
}
