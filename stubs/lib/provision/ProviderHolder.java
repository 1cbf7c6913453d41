// Stands in for firebase-components' OptionalProvider.
package provision;

import providers.ProviderSource;

public class ProviderHolder {
    public static final Object UNSET = new Object();
    public volatile Object value = UNSET;
    public ProviderSource.ProviderListener listener;
}
