/*
 * Robolectric tests of the settings screen. One checks that saved preferences fill the checkbox,
 * seek bar and label. The others press Go with the GPS provider turned on or off. goWith sets the
 * widgets and provider state before the click, because the save and the GPS check both run inside
 * the click handler.
 */
package com.telroria.vitesselimite;

import static com.telroria.vitesselimite.AffichageVitesseActivityTest.prefs;
import static com.telroria.vitesselimite.AffichageVitesseActivityTest.savedInt;
import static com.telroria.vitesselimite.AffichageVitesseActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithTheSavedSettings() {
		// The preferences are written before the activity is built, because onCreate reads them.
		prefs("jeune", 1);
		prefs("tolerance", 7);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.bienvenu), text(main, R.id.textView1));
		assertTrue(((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(7, ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress());
		assertEquals("Tolérance : 7 km/h", text(main, R.id.textView2));
	}

	static MainActivity goWith(boolean gpsOn) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The provider state may change after setup, because test_GPS is only called when Go is
		// pressed.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
		((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(5);
		main.findViewById(R.id.buttonGo).performClick();
		return main;
	}

	@Test
	public void goSavesTheSettingsAndStartsTheDisplayWhenTheGPSIsOn() {
		MainActivity main = goWith(true);
		// The label follows setProgress(5) through the seek bar listener.
		assertEquals("Tolérance : 5 km/h", text(main, R.id.textView2));
		assertEquals(1, savedInt("jeune"));
		assertEquals(5, savedInt("tolerance"));
		assertEquals(AffichageVitesseActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void goStaysWithAToastWhenTheGPSIsOff() {
		MainActivity main = goWith(false);
		assertEquals(main.getString(R.string.testGPS), ShadowToast.getTextOfLatestToast());
		// null means that no activity was started.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
