/*
 * Listens for GPS fixes, converts each speed to km/h, compares it with the saved limit and sounds
 * a short beep when the limit is exceeded. init stores the context, builds the tone generator and
 * the sound alert, then registers the listener. Each fix rereads the preferences and broadcasts
 * the speed and an overspeed flag to the display screen. closeLocationListener ends updates and
 * releases the tone generator.
 */
package com.telroria.vitesselimite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;

public class GPSCalculeClass {
	
	private static final String TAG = "DisplayGPSInfoActivity";
	Context context;
	
	ToneGenerator tg;
	SongAlertClass sac;
	private LocationManager mLocMgr;
	
	private LocationListener ll = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.e(TAG, "Lat " + location.getLatitude() + " Long "
					+ location.getLongitude());
			
			Boolean depassement=false;
			
			float vitesse=(float) (location.getSpeed() * 3.6);
			// Metres per second times 3.6 gives km/h; the division here is between ints, so the
			// value is cut to whole km/h: 13.9 m/s → 50.04 → 5004/100 = 50.
			vitesse = ((int) (vitesse * 100))/100;
			
			SharedPreferences settings = context.getSharedPreferences("vitesselimite", Context.MODE_PRIVATE);
			int limite = settings.getInt("limite", 50);
			float limite_encours= limite;
			int jeuneconducteur = settings.getInt("jeune", 0);
			int tolerance = settings.getInt("tolerance", 0);
			if(jeuneconducteur==1){
				// With jeune set to 1, the limits 90, 110 and 130 drop to 80, 100 and 110; for
				// example, limit 110 with tolerance 5 beeps above 105.
				limite_encours= reequilibrage_vitesse(limite_encours);
			}

			if(vitesse > (limite_encours + tolerance)) {
				// Stopping first makes each overspeeding fix start a fresh 200 ms beep.
				tg.stopTone();
				tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
				
				depassement=true;
	        }else{
	        	tg.stopTone();
	        }
			Log.i(TAG, "+++ Envoi du BroadCast +++");
			Intent broadcast = new Intent();
	        broadcast.setAction("com.telroria.vitesselimite.GETGPSOK_Broadcast");
	        broadcast.putExtra("message", "BROADCAST GPS: "+vitesse+"km/h");
	        broadcast.putExtra("vitesse", vitesse+"");
	        broadcast.putExtra("depassement", depassement);
	        context.sendBroadcast(broadcast);
	        
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Call it once before closeLocationListener.
	 */
	public void init(Context con) {
		context = con;
		
		tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME); 
		sac = new SongAlertClass();
		sac.init(context);
		
		mLocMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Asks for fixes every 500 ms with a 0 m minimum distance; context and tg are set above so
		// the first callback finds them ready.
		mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, ll); 
	}
	
	public float reequilibrage_vitesse(float vitesse) {
		float nouvelle_ref = 0;
		// Any limit other than the five listed returns 0, so with a tolerance of 0 every positive
		// speed counts as overspeed.
		if(vitesse == 50){
			nouvelle_ref = 50;
		}
		if(vitesse == 70){
			nouvelle_ref = 70;
		}
		if(vitesse == 90){
			nouvelle_ref = 80;
		}
		if(vitesse == 110){
			nouvelle_ref = 100;
		}
		if(vitesse == 130){
			nouvelle_ref = 110;
		}
		return nouvelle_ref;
	}
	
	public void closeLocationListener(){
		// Removing updates before the release keeps later callbacks from using a released tone
		// generator.
		mLocMgr.removeUpdates(ll);
		tg.release();
	}
		

}
