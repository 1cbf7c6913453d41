// Stand-in for Google Maps' IGoogleMapDelegate: the map's inner side (here: answers the camera position).
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface IGoogleMapDelegate {
    CameraPosition getCameraPosition() throws RemoteException;
}
