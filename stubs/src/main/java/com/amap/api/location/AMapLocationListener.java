// Stand-in for the old AMap location SDK's listener type (com.amap.api.location), which no
// registry serves. Fixes arrive through android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
}
