/*
 * Provider whose get returns StoreDefaults.DEFAULT; SingletonHolder holds one shared factory,
 * created when the holder class is first initialized.
 */
package app.eventstore;

import inject.Provider;

public final class EventStoreFactory implements Provider {

    @Override
    public final Object get() {
        return StoreDefaults.DEFAULT;
    }

    public static final class SingletonHolder {
        public static final EventStoreFactory INSTANCE = new EventStoreFactory();
    }
}
