/*
 * Shows the current speed and the chosen speed limit, and lets the driver pick a limit of 50, 70,
 * 90, 110 or 130 km/h. onCreate binds the views, colors the bars, highlights the stored limit and
 * starts a GPSCalculeClass whose location listener computes the speed. That class reports each fix
 * by broadcast, and the receivers registered in onResume turn it into text and a ring colored by
 * overspeed. Tapping a frame saves the limit in the shared preferences file "vitesselimite", which
 * the listener rereads on each fix. The floating button hands display over to a StandOut window
 * and finishes without stopping the listener.
 */
package com.telroria.vitesselimite;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import wei.mark.example.MultiWindow;
import wei.mark.standout.StandOutWindow;

public class AffichageVitesseActivity extends Activity {
	/**
	 * Created and initialised in onCreate; its updates are stopped in onDestroy unless floating
	 * mode was switched on.
	 */
	GPSCalculeClass gpscalcule;
	
	/**
	 * Both receivers are rebuilt in each onResume and unregistered in onPause, so they update
	 * views only while the activity is in the foreground.
	 */
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiverError;
	
	RelativeLayout relativeL=null;
	LinearLayout layout1=null;
	
	TextView vitesse=null;
	TextView vitesseFloat=null;
	Button buttonFloat=null;
	Button buttonParams=null;

	FrameLayout frame1=null,frame2=null,frame3=null,frame4=null,frame5=null;
	/**
	 * Each vitXX is the ring image for that limit; the digit in its view id matches the frame that
	 * saves the same value (imageView2 and Frame2 both go with 90).
	 */
	ImageView vit50=null,vit70=null,vit90=null,vit110=null,vit130=null;
	/**
	 * Set only by active_mode_flottant just before finish; onDestroy reads it to decide whether to
	 * stop GPS updates.
	 */
	boolean modeFlottant=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affichagevitesse);
        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        vitesse=(TextView) findViewById(R.id.vitesse);
        vitesseFloat=(TextView) findViewById(R.id.vitesseFloat);
        buttonFloat = (Button) findViewById(R.id.buttonFloat);
        buttonParams = (Button) findViewById(R.id.buttonRetourParams);
        
        frame1 = (FrameLayout) findViewById(R.id.Frame1);
        frame2 = (FrameLayout) findViewById(R.id.Frame2);
        frame3 = (FrameLayout) findViewById(R.id.Frame3);
        frame4 = (FrameLayout) findViewById(R.id.Frame4);
        frame5 = (FrameLayout) findViewById(R.id.Frame5);
        
        relativeL = (RelativeLayout) findViewById(R.id.relativeLayout);
        layout1=(LinearLayout) findViewById(R.id.linearLayout1);
        
        vit50=(ImageView) findViewById(R.id.imageView1);
        vit70=(ImageView) findViewById(R.id.imageView4);
        vit90=(ImageView) findViewById(R.id.imageView2);
        vit110=(ImageView) findViewById(R.id.imageView5);
        vit130=(ImageView) findViewById(R.id.imageView3);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    //make translucent statusBar on kitkat devices
	      setTranslucentStatus(true);
	      setTranslucentNav(true);
	     
	      SystemBarTintManager tintManager = new SystemBarTintManager(this);
	      tintManager.setStatusBarTintEnabled(true);
	      tintManager.setNavigationBarTintEnabled(true);
	      tintManager.setTintColor(Color.parseColor(getString(R.string.actionbar_color)));
	      tintManager.setNavigationBarTintColor(Color.parseColor(getString(R.string.actionbar_color)));
	      
	      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	      // The 120-pixel top margin moves the content below the status bar, which the translucent
	      // flag lets the layout draw under.
	      params.setMargins(0,120,0,0); //substitute parameters for left, top, right, bottom
	      layout1.setLayoutParams(params);
	    }
	    
	    ActionBar bar=getActionBar();
	    // Uses the same color string as the system-bar tint, so on KitKat and later the action bar
	    // and the system bars match.
	    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.string.actionbar_color)))); 

		// Reads the saved limit (50 when none is stored) and turns its ring green before any GPS
		// fix arrives.
		init_color();
		
        // init must run right after new, or the listener has no context or tone generator.
        gpscalcule = new GPSCalculeClass();
        // Passing the application context means the listener does not keep a reference to this
        // activity after it finishes, as happens in floating mode.
        gpscalcule.init(getApplicationContext());
        
        //Click sur le boutton Float
        buttonFloat.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		active_mode_flottant(v);
        	}
        });
        
        //Click sur le boutton params
        buttonParams.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		// Calling finish after startActivity removes this screen from the back stack, and
        		// its onDestroy then stops the GPS listener because modeFlottant is still false.
        		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        		// Affichage d'une variable retourParam pour le retour sur la page params
        		intent.putExtra("retourParams", true);
				startActivity(intent);
        		
				finish();
				
        	}
        });  
        
        //Click sur les frames
        frame1.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		// Frames map to limits out of numeric order: 1→50, 2→90, 3→130, 4→70, 5→110,
        		// matching the image ids bound above.
        		save_vitesse_limite(50);
        	}
        });
        frame2.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		save_vitesse_limite(90);
        	}
        });
        frame3.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		save_vitesse_limite(130);
        	}
        });
        frame4.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		save_vitesse_limite(70);
        	}
        });
        frame5.setOnClickListener(new View.OnClickListener() { 
        	@Override
        	public void onClick(View v) {
        		save_vitesse_limite(110);
        	}
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		//Creation du Broadcast reception de la vitesse
		final IntentFilter intentFilter = new IntentFilter("com.telroria.vitesselimite.GETGPSOK_Broadcast");
		// Each fix carries three extras: message for the debug text, vitesse as a string for the
		// ring, and depassement, read as false when absent.
		mReceiver = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
				String msg_for_me = intent.getStringExtra("message");
				String vitesseF = intent.getStringExtra("vitesse");
				Boolean depassement = intent.getBooleanExtra("depassement", false);
				Log.i("message", msg_for_me);
				Log.i("Vitesse Limite", "+++ BROADCAST RECU +++");
				vitesse.setText(msg_for_me);
	
				// The km/h label is added here; the listener sends the number alone.
				vitesseFloat.setText(vitesseF+"\nkm/h");
				//Test depassement
				if (depassement==true) {
					// bg_ring marks a speed above the limit plus tolerance; bg_ring_green marks
					// one within it.
					vitesseFloat.setBackgroundResource(R.drawable.bg_ring);
				}else{
					vitesseFloat.setBackgroundResource(R.drawable.bg_ring_green);
				}
				
			}
		};
		
		final IntentFilter intentFilterError = new IntentFilter("com.telroria.vitesselimite.GETGPSError_Broadcast");
		// Reports an error broadcast with a short toast and changes no view.
		mReceiverError = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
				Log.i("Vitesse Limite", "+++ BROADCAST ERREUR RECU +++");
	            Toast toast = Toast.makeText(context, "BroadCast erreur Reçu", Toast.LENGTH_SHORT);
	            toast.show();
			}
		};
		
		// Registering in onResume and unregistering in onPause keeps the calls paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mReceiver, intentFilter );
		registerReceiver(mReceiverError, intentFilterError);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiverError);
	}
	
	@Override public void onDestroy() {
	       super.onDestroy();
	       // In floating mode the listener goes on watching the speed for the floating window.
	       if(!modeFlottant){
	    	   // closeLocationListener also releases the tone generator, so the GPSCalculeClass
	    	   // instance must not be reused afterwards.
	    	   gpscalcule.closeLocationListener();
	       }
	       finish();
	}
	
	public void active_mode_flottant(View v){
		// Closing every MultiWindow first leaves a single floating window with the default id,
		// even if the button is pressed again later.
		StandOutWindow.closeAll(this, MultiWindow.class);
		   StandOutWindow.show(this, MultiWindow.class, StandOutWindow.DEFAULT_ID);
		   // The flag must be set before finish, so that onDestroy, which runs afterwards, sees it
		   // and leaves the GPS listener running.
		   modeFlottant=true;
		   finish();
	}
	
	public void save_vitesse_limite(int vt){
		
		// The rings are updated before saving; a value other than the five limits changes no image
		// but is still stored.
		change_vitesse_shape(vt);

		
		//	Sauvegarde de la vitesse dans les préférences
		SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("limite", vt);
		// commit writes synchronously, so the listener reads the new limit on its next fix.
		editor.commit();
		
		
	}
	
    /**
     * Turns one of the first three frames green and clears the other two; only 50, 90 and 130 are
     * handled, and any other value leaves every frame unchanged.
     */
    public void change_fond_frame(int vitesse){
    	if(vitesse==50){
    		frame1.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
    		frame2.setBackgroundColor(Color.TRANSPARENT);
    		frame3.setBackgroundColor(Color.TRANSPARENT);
    	}
    	if(vitesse==90){
    		frame1.setBackgroundColor(Color.TRANSPARENT);
    		frame2.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
    		frame3.setBackgroundColor(Color.TRANSPARENT);
    	}
    	if(vitesse==130){
    		frame1.setBackgroundColor(Color.TRANSPARENT);
    		frame2.setBackgroundColor(Color.TRANSPARENT);
    		frame3.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
    	}
    }
    
    /**
     * One of the five rings turns green and the rest revert to bg_ring; for example, 110 greens
     * vit110 and resets the four others. Any other value changes nothing and keeps the previous
     * selection.
     */
    public void change_vitesse_shape(int vitesse){
    	if(vitesse==50){
    		vit50.setImageResource(R.drawable.bg_ring_green);
    		vit70.setImageResource(R.drawable.bg_ring);
    		vit90.setImageResource(R.drawable.bg_ring);
    		vit110.setImageResource(R.drawable.bg_ring);
    		vit130.setImageResource(R.drawable.bg_ring);
    	}
    	if(vitesse==70){
    		vit50.setImageResource(R.drawable.bg_ring);
    		vit70.setImageResource(R.drawable.bg_ring_green);
    		vit90.setImageResource(R.drawable.bg_ring);
    		vit110.setImageResource(R.drawable.bg_ring);
    		vit130.setImageResource(R.drawable.bg_ring);
    	}
    	if(vitesse==90){
    		vit50.setImageResource(R.drawable.bg_ring);
    		vit70.setImageResource(R.drawable.bg_ring);
    		vit90.setImageResource(R.drawable.bg_ring_green);
    		vit110.setImageResource(R.drawable.bg_ring);
    		vit130.setImageResource(R.drawable.bg_ring);
    	}
    	if(vitesse==110){
    		vit50.setImageResource(R.drawable.bg_ring);
    		vit70.setImageResource(R.drawable.bg_ring);
    		vit90.setImageResource(R.drawable.bg_ring);
    		vit110.setImageResource(R.drawable.bg_ring_green);
    		vit130.setImageResource(R.drawable.bg_ring);
    	}
    	if(vitesse==130){
    		vit50.setImageResource(R.drawable.bg_ring);
    		vit70.setImageResource(R.drawable.bg_ring);
    		vit90.setImageResource(R.drawable.bg_ring);
    		vit110.setImageResource(R.drawable.bg_ring);
    		vit130.setImageResource(R.drawable.bg_ring_green);
    	}
    }
    
    public void init_color(){
    	SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		// The key and the default of 50 match those read in GPSCalculeClass, so the highlighted
		// ring and the alert threshold agree.
		int limite = settings.getInt("limite", 50);
	    change_vitesse_shape(limite);
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	  Window win = getWindow();
	  WindowManager.LayoutParams winParams = win.getAttributes();
	  final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	  if (on) {
	    winParams.flags |= bits;
	  } else {
	    winParams.flags &= ~bits;
	  }
	  win.setAttributes(winParams);
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentNav(boolean on) {
	  Window win = getWindow();
	  WindowManager.LayoutParams winParams = win.getAttributes();
	  final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
	  if (on) {
	    winParams.flags |= bits;
	  } else {
	    winParams.flags &= ~bits;
	  }
	  win.setAttributes(winParams);
	}
    
}
