// Stands in for androidx.emoji2.text.MetadataListReader (shrunk name m_2).
package androidx.emoji2.text;

import java.nio.MappedByteBuffer;

public class m_2 {
    public static Object a(MappedByteBuffer buffer) {
        return buffer;
    }
}
