// Stands in for Material's SideSheetBehavior (shrunk members: h state, i drag helper, s setStateInternal).
package com.google.android.material.sidesheet;

import dragging.DragHelper;

public class SideSheetBehavior {
    public int h;
    public DragHelper i;

    public void s(int state) {
        h = state;
    }

    public static class b_2 {
        public int a;
        public boolean b;
        public SideSheetBehavior this$0;

        public void a(int targetState) {
            a = targetState;
        }
    }
}
