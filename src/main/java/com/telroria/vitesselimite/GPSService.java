/*
 * Bound service whose onBind broadcasts a placeholder "non init" message on the speed action, then
 * returns null, giving clients no binder interface.
 */
package com.telroria.vitesselimite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GPSService extends Service {
	private static String TAG = "VITESSE LIMITE - SERVICE";
		
	@Override
	public IBinder onBind(Intent intent) {
	    Log.i(TAG, "+++ Envoi du BroadCast +++");
		Intent broadcast = new Intent();
        broadcast.setAction("com.telroria.vitesselimite.GETGPSOK_Broadcast");
        broadcast.putExtra("message", "BROADCAST GPS: non init");
        sendBroadcast(broadcast);      
		
		return null;
	}
}
