// Stands in for androidx.appcompat.widget.TooltipCompatHandler (shrunk name g1_2): show/hide runnables.
package androidx.appcompat.widget;

public class g1_2 {
    public void a() {
    }

    public void c(boolean fromTouch) {
    }
}
