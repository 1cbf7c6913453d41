// Stands in for androidx.emoji2.text.EmojiCompat (shrunk name f_2) and its MetadataRepoLoaderCallback.
package androidx.emoji2.text;

public class f_2 {
    public abstract static class h_2 {
        public abstract void a(Throwable throwable);

        public abstract void b(n repo);
    }
}
