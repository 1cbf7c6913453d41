// Stand-in for Firebase App Check's AppCheckProviderFactory.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
