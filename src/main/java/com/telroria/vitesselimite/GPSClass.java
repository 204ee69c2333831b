/*
 * Reports whether the device's GPS location provider is currently enabled, using a LocationManager
 * fetched once in init.
 */
package com.telroria.vitesselimite;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSClass {
	
	
	Context context=null;
	Location location;
	LocationManager locationManager = null;
	
	/**
	 * Must run before test_GPS.
	 */
	public void init(Context con){
		context = con;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	
	public boolean test_GPS(){
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
}
