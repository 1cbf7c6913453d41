// Stand-in for Places' LocationBias.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
