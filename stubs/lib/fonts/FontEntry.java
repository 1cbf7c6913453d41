// Stands in for androidx.core.provider.FontsContractCompat.FontInfo.
package fonts;

import android.net.Uri;

public class FontEntry {
    public int resultCode;
    public Uri uri;
}
