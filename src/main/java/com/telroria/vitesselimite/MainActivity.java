/*
 * Fills the checkbox and seek bar from the saved preferences and keeps the tolerance label in step
 * with the bar. On Go it stores both values and then asks GPSClass whether to move on. Only when
 * test_GPS returns true does it open AffichageVitesseActivity and finish itself; otherwise it
 * stays and shows the R.string.testGPS toast. The view fields are set in onCreate, so
 * affiche_tolerance and save_params assume that onCreate has already run.
 */
package com.telroria.vitesselimite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The settings screen: "jeune" and "tolerance", saved in "vitesselimite" for GPSCalculeClass,
 * then the start of the monitoring when the GPS is on.
 */
public class MainActivity extends Activity {

	/**
	 * The views stay null until onCreate looks them up, so the listeners and both public methods
	 * may run only after that.
	 */
	TextView textTolerance=null;
	SeekBar seekTolerance=null;
	CheckBox checkJeune=null;
	Button buttonGo=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		textTolerance=(TextView) findViewById(R.id.textView2);
		seekTolerance=(SeekBar) findViewById(R.id.seekBar1);
		checkJeune=(CheckBox) findViewById(R.id.checkBox1);
		buttonGo=(Button) findViewById(R.id.buttonGo);

		//Chargement des paramètres sauvegardés
		SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		// A missing key reads as 0, so the box starts unchecked on first run; only a stored 1
		// checks it.
		checkJeune.setChecked(settings.getInt("jeune", 0)==1);
		seekTolerance.setProgress(settings.getInt("tolerance", 0));
		// The label is set by hand because setProgress with an unchanged value (0 on first run)
		// fires no onProgressChanged.
		affiche_tolerance(seekTolerance.getProgress());

		seekTolerance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				affiche_tolerance(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		//Click sur le boutton Go
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes before the GPS check, so the choices are kept even when the toast
				// stops the move.
				save_params();

				// init must run before test_GPS.
				GPSClass gps = new GPSClass();
				gps.init(getApplicationContext());
				if (gps.test_GPS()) {
					startActivity(new Intent(getApplicationContext(), AffichageVitesseActivity.class));
					// Finishing removes this screen from the back stack, so Back on the display
					// does not return here.
					finish();
				} else {
					Toast.makeText(MainActivity.this, R.string.testGPS, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void affiche_tolerance(int tolerance){
		// For a tolerance of 7, the text reads "Tolérance : 7 km/h".
		textTolerance.setText(getString(R.string.tolerance, tolerance));
	}

	/**
	 * Stores "jeune" (1 when checked, else 0) and "tolerance" in km/h, the keys GPSCalculeClass reads.
	 */
	public void save_params(){
		SharedPreferences settings = getSharedPreferences("vitesselimite", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("jeune", checkJeune.isChecked() ? 1 : 0);
		editor.putInt("tolerance", seekTolerance.getProgress());
		// commit writes before returning, so the display and GPSCalculeClass read the new values.
		editor.commit();
	}
}
