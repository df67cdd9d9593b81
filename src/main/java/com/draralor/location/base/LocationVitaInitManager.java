/*
 * Same init, startLocation and stopLocation contract as LocationVitaInitManagerInterface, which
 * LocationVitaManager uses instead.
 */
package com.draralor.location.base;

import android.content.Context;

public interface LocationVitaInitManager
{
    void init(Context context);
    void startLocation(LocationMessageListener mLocationMessageListener);
    void stopLocation();
}
