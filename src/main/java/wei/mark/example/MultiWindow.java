/*
 * Shows a floating speed-limit picker with five tappable frames for 50, 70, 90, 110 and 130, and
 * keeps the chosen limit in shared preferences. createAndAttachView inflates the body layout,
 * keeps its frames and ring images in fields, and calls init_color to highlight the last saved
 * limit. It then wires each frame's click to save_vitesse_limite, which turns that speed's ring
 * green through change_vitesse_shape before saving the value. The fields belong to the service, so
 * each new createAndAttachView overwrites them and later recoloring acts on the most recently
 * attached view. The remaining overrides set the window's size, flags, notification texts, intents
 * and show/hide animations.
 */
package wei.mark.example;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telroria.vitesselimite.AffichageVitesseActivity;
import com.telroria.vitesselimite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class MultiWindow extends StandOutWindow  {
   
    /**
     * Tap targets in layout order, not speed order: frame1 saves 50, frame2 90, frame3 130, frame4
     * 70 and frame5 110.
     */
    FrameLayout frame1; 
    FrameLayout frame2; 
    FrameLayout frame3; 
    FrameLayout frame4; 
    FrameLayout frame5; 
    /**
     * The ring images stay null until createAndAttachView runs, and change_vitesse_shape
     * dereferences all five, so calling it or init_color before a view is attached throws
     * NullPointerException.
     */
    ImageView vit50 = null;
    ImageView vit70 = null;
    ImageView vit90 = null;
    ImageView vit110 = null;
    ImageView vit130 = null;

	@Override
	public String getAppName() { 
		// The name is empty, so every text built from it begins with a space: getTitle(3) gives "
		// 3".
		return "";
	}

	@Override
	public int getAppIcon() { 
		return android.R.drawable.ic_menu_add;
	}

	@Override
	public String getTitle(int id) { 
		return getAppName() + " " + id;
	}
	
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the frame itself, and the findViewById calls
		// below search the inflated body inside it.
		View view = inflater.inflate(R.layout.body, frame, true); 
		
		// Coloration des images de vitesse
		frame1 = (FrameLayout)view.findViewById(R.id.Frame1);
		frame2 = (FrameLayout)view.findViewById(R.id.Frame2);
		frame3 = (FrameLayout)view.findViewById(R.id.Frame3);
		frame4 = (FrameLayout)view.findViewById(R.id.Frame4);
		frame5 = (FrameLayout)view.findViewById(R.id.Frame5);
		
		vit50 = (ImageView)view.findViewById(R.id.imageView1);  
		vit70 = (ImageView)view.findViewById(R.id.imageView4);
		vit90 = (ImageView)view.findViewById(R.id.imageView2);
		vit110 = (ImageView)view.findViewById(R.id.imageView5);
		vit130 = (ImageView)view.findViewById(R.id.imageView3); 
	
	    // This must come after all five image fields are assigned, because it recolors them from
	    // the saved limit.
	    init_color();
	    
	    frame1.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		save_vitesse_limite(50);
	    	}
	    });
	    
	    frame2.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		save_vitesse_limite(90);
	    	}
	    });
	    
	    frame3.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		save_vitesse_limite(130);
	    	}
	    });
	    
	    frame4.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		save_vitesse_limite(70);
	    	}
	    });
	    
	    frame5.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		save_vitesse_limite(110);
	    	}
	    });
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
	    // The window has a fixed 125 by 580 size and an automatic position on both axes.
	    return new StandOutLayoutParams(id, 
		125, 580, 
		StandOutWindow.AUTO_POSITION, StandOutWindow.AUTO_POSITION, 100, 100);
	}

	@Override
	public int getFlags(int id) {
		// With no close button, the user closes the window from the persistent notification, whose
		// intent is a close intent for this class.
		return StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
			
				// This is a floating-like window: no drop-down menu,
				// no resizing functionality.
				| StandOutFlags.FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE
				| StandOutFlags.FLAG_ADD_FUNCTIONALITY_RESIZE_DISABLE
				
				// No maximize button
				| StandOutFlags.FLAG_DECORATION_MAXIMIZE_DISABLE
				
				// No resize button
				| StandOutFlags.FLAG_DECORATION_RESIZE_DISABLE
				
				// No close button
				| StandOutFlags.FLAG_DECORATION_CLOSE_DISABLE;
	}

	@Override
	public String getPersistentNotificationTitle(int id) {
		return getAppName() + " Vitesse surveillé: OK";
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Cliquer pour fermer l'app.";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// A tap on the persistent notification closes the window with this id rather than
		// reopening the app.
		return StandOutWindow.getCloseIntent(this, MultiWindow.class, id);
	}
	
	@Override
	public int getHiddenIcon() {
		return android.R.drawable.ic_menu_info_details;
	}

	@Override
	public String getHiddenNotificationTitle(int id) {
		return getAppName() + " Cacher";
	}

	@Override
	public String getHiddenNotificationMessage(int id) {
		return "Cliquer ici pour restaurer" + " #" + id;
	}
	
	@Override
	public Intent getHiddenNotificationIntent(int id) {
		// Restores the same window id that was hidden, using this concrete class.
		return StandOutWindow.getShowIntent(this, getClass(), id);
	}
	
	@Override
	public Animation getShowAnimation(int id) {
		// A window that already exists plays the custom show animation;
		// a new window plays the default one.
		if (isExistingId(id)) {
			return AnimationUtils.loadAnimation(this,
					android.R.anim.slide_in_left);
		} else {
			return super.getShowAnimation(id);
		}
	}

	@Override
	public Animation getHideAnimation(int id) {
		return AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
	}
	
	/** Return a list of drop-down menu items that should exist for this window.
	 * Every item consists of:
	 * - an icon
	 * - text
	 * - an onClick runnable
	 *
	 * @param id 			the id of the window
	 * 
	 * @return a list of StandOutWindow.DropDownListItem.
	 */
	@Override
	public List<DropDownListItem> getDropDownItems(int id) {
		// Builds two entries: an about toast and a return to the main activity that also closes
		// these windows.
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		
		// Show about dialog
		items.add(new DropDownListItem(
			android.R.drawable.ic_menu_help,
			"A propos",
			new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MultiWindow.this, 
						getAppName() + " Développé par ACME",
						Toast.LENGTH_SHORT).show();
				}
			}
		));
		
		items.add(new DropDownListItem(
				android.R.drawable.ic_menu_preferences,
				"Retour Appli",
				new Runnable() {
					@Override
					public void run() {
						Intent it = new Intent(MultiWindow.this.getApplicationContext(),AffichageVitesseActivity.class);
			        	// The activity is started from a service context rather than an Activity,
			        	// so Android requires FLAG_ACTIVITY_NEW_TASK here.
			        	it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        	startActivity(it);
			        	
			        	// Runs after startActivity, so every window of this class closes as the
			        	// activity opens.
			        	StandOutWindow.closeAll(MultiWindow.this, MultiWindow.class);
					}
				}
			));
		
		return items;
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
	Class<? extends StandOutWindow> fromCls, int fromId) {
		// Request code 0 only checks that the target window is open and shows a toast when it is
		// not; an open window gets no further handling. Any other code is only logged.
		switch (requestCode) {
			case 0:
				Window window = getWindow(id);
				if (window == null) {
					String errorText = String.format(Locale.US, "%s received data but Window id: %d is not open.", getAppName(), id);
					Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
					return;
				}
		        break;
		        
		    default:
		        Log.d("MultiWindow", "Unexpected data received.");
		}
	}
	
	public void save_vitesse_limite(int vt){
		// The highlight updates before the value is stored, so the green ring shows even if the
		// save fails.
		change_vitesse_shape(vt);
		// The file name, the "limite" key and MODE_PRIVATE must match init_color, or the
		// saved limit is not restored.
		SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("limite", vt); 
		// commit writes synchronously on the calling thread, here the UI thread of the click, and
		// its boolean result is ignored.
		editor.commit(); 
	}
	
	
/**
 * Exactly one ring goes green for 50, 70, 90, 110 or 130 and the other four reset to the plain
 * ring; any other value, such as 60, leaves all five images unchanged.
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
	
 /**
  * Only frame1 to frame3 are handled, for 50, 90 and 130, with the highlighted frame getting the
  * green color from a string resource; any other speed, such as 70, changes no background.
  */
 public void change_fond_frame(int vitesse){
	
	if(vitesse == 50){
		// Color.parseColor throws IllegalArgumentException if the green_speed_color string is not
		// a valid color.
		frame1.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
		frame2.setBackgroundColor(Color.TRANSPARENT);
		frame3.setBackgroundColor(Color.TRANSPARENT);
	}		
	
	if(vitesse == 90){
		frame1.setBackgroundColor(Color.TRANSPARENT);
		frame2.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
		frame3.setBackgroundColor(Color.TRANSPARENT);
	}	
	
	if(vitesse == 130){
		frame1.setBackgroundColor(Color.TRANSPARENT);
		frame2.setBackgroundColor(Color.TRANSPARENT);
		frame3.setBackgroundColor(Color.parseColor(getString(R.string.green_speed_color)));
	}	
}
 
 public void init_color(){
		SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		// The default of 50 applies when no limit was ever saved, so a first launch highlights the
		// 50 ring.
		int limite = settings.getInt("limite", 50);
		change_vitesse_shape(limite);
 }
}
