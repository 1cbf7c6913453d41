// Stands in for androidx.emoji2.text.FontRequestEmojiCompatConfig (shrunk name l_2) and its loader.
package androidx.emoji2.text;

import android.content.Context;

import fonts.FontEntry;

public class l_2 {
    public static class a_2 {
    }

    public static class b_2 {
        public Context a;
        public a_2 c;
        public final Object d = new Object();
        public f_2.h_2 h;

        public FontEntry d() {
            return null;
        }

        public void b() {
        }

        public void c() {
        }
    }
}
