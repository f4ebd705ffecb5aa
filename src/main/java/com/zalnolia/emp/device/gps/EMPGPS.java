/*
 * Tracks position through the AMap location proxy. startLocation registers a GPSLocationListener
 * built from this object and the callback. stopLocation unregisters it and drops both references,
 * so a later start registers afresh. The getters read the public fields, which stay 0.0 until
 * something assigns them.
 */
package com.zalnolia.emp.device.gps;

import android.content.Context;
import android.location.Criteria;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalnolia.emp.GPSLocationCallback;
import com.zalnolia.emp.GPSLocationListener;
import com.zalnolia.emp.tool.Utils;

public class EMPGPS {
	
	private AMapLocationListener locationListener = null;
	private LocationManagerProxy locationManager = null;
	/** 经度  */
	public double longitude = 0.0;
	/** 纬度 */
	public double latitude = 0.0;
	
	/** 获取经度 */
	public double getLongitude() {
		return this.longitude;
	}
	
	/** 获取纬度   */
	public double getLatitude() {
		return this.latitude;
	}
	
	/** 停止定位 */
	public void stopLocation() {
		// Updates are removed only if a proxy was obtained, but both references are cleared either
		// way.
		if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationListener); 
		}
        this.locationListener = null; 
		this.locationManager = null;
	}
	
	/** 开启定位功能 */
	public void startLocation(Context context, GPSLocationCallback callback) {
        // A non-null proxy means a start is already active, so repeat calls do nothing until
        // stopLocation runs.
        if (this.locationManager == null) {      	
        	this.locationListener = new GPSLocationListener(this, callback);
            try {  
                // 粗略精度的criteria
               Criteria criteria = new Criteria();    
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);    
                criteria.setAltitudeRequired(false);    
                criteria.setBearingRequired(false);    
                criteria.setCostAllowed(false);
                this.locationManager = LocationManagerProxy.getInstance(context);  
                // Requests "lbs" updates with 2000 and 10 as the time and distance arguments. An
                // exception is only logged; if getInstance succeeded, locationManager stays set
                // and later starts are skipped.
                this.locationManager.requestLocationData("lbs", 2000, 10, this.locationListener);  
            } catch (Exception ex) {    
               Utils.printException(ex);
            }            
        } 
	}
}
