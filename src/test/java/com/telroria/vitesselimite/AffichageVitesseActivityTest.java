/*
 * Robolectric tests of the speed display, driven by simulated GPS fixes, clicks, broadcasts and
 * the "vitesselimite" preferences. The static helpers are shared with MainActivityTest and
 * MultiWindowTest. Any activity that uses police_sound must be built after registerPoliceSound,
 * which displayController and startDisplay ensure. Tones, toasts and started activities are read
 * back from Robolectric shadows to check beeps, ring colours and navigation.
 */
package com.telroria.vitesselimite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AffichageVitesseActivityTest {

	/** The host's part: Robolectric's MediaPlayer knows police_sound only once told of it. */
	public static void registerPoliceSound() {
		Context context = RuntimeEnvironment.getApplication();
		// Registers the resource URI with a 500 ms length and no preparation delay, because the
		// shadow MediaPlayer rejects a data source it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				Uri.parse("android.resource://com.telroria.vitesselimite/" + R.raw.police_sound)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static ActivityController<AffichageVitesseActivity> displayController() {
		registerPoliceSound();
		// setup takes the activity through create, start, resume and visible, as a real launch
		// would.
		return Robolectric.buildActivity(AffichageVitesseActivity.class).setup();
	}

	public static AffichageVitesseActivity startDisplay() {
		return displayController().get();
	}

	public static void prefs(String key, int value) {
		// The tests write these values before building a screen, because the screens read them
		// when they start.
		RuntimeEnvironment.getApplication().getSharedPreferences("vitesselimite", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static int savedInt(String key) {
		// -1 tells a key that was never saved apart from any saved limit, flag or tolerance.
		return RuntimeEnvironment.getApplication().getSharedPreferences("vitesselimite", Context.MODE_PRIVATE).getInt(key, -1);
	}

	static void fix(float kmh) {
		// Each fix moves the clock on 1 s, so its time and elapsed-realtime stamps come after
		// those of the previous fix.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Location speeds are in m/s; for example, 85 km/h becomes 23.6 m/s.
		location.setSpeed(kmh / 3.6f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling the main looper runs the queued location callback and any broadcast it triggers
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int ring(View view) {
		// An ImageView ring is its drawable and other views use their background;
		// getCreatedFromResId gives the drawable resource it was loaded from.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
				.getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aFixShowsTheSpeedInKmH() {
		AffichageVitesseActivity display = startDisplay();
		// 13.9 m/s is 50.04 km/h, which both fields show as 50.0.
		fix(13.9f * 3.6f);
		assertEquals("BROADCAST GPS: 50.0km/h", text(display, R.id.vitesse));
		assertEquals("50.0\nkm/h", text(display, R.id.vitesseFloat));
	}

	@Test
	public void overTheReducedLimitPlusToleranceBeepsAndTurnsRed() {
		prefs("limite", 90);
		prefs("jeune", 1);
		prefs("tolerance", 5);
		AffichageVitesseActivity display = startDisplay();

		// With limite 90, jeune 1 and tolerance 5, 85 km/h stays green and silent while 86 km/h
		// turns red and beeps, so the alert starts above 85.
		fix(85);
		assertEquals("BROADCAST GPS: 85.0km/h", text(display, R.id.vitesse));
		assertEquals(R.drawable.bg_ring_green, ring(display.findViewById(R.id.vitesseFloat)));
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

		fix(86);
		assertEquals("BROADCAST GPS: 86.0km/h", text(display, R.id.vitesse));
		assertEquals(R.drawable.bg_ring, ring(display.findViewById(R.id.vitesseFloat)));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		// Each fix over the limit plays one 200 ms CDMA alert-call-guard tone.
		assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(Duration.ofMillis(200), ShadowToneGenerator.getPlayedTones().get(0).duration());
	}

	@Test
	public void youngDriverLimitsAreReduced() {
		GPSCalculeClass calcule = new GPSCalculeClass();
		// A jeune limit of 110 gives 100 and 130 gives 110, while 70 is kept as it is.
		assertEquals(100f, calcule.reequilibrage_vitesse(110), 0);
		assertEquals(110f, calcule.reequilibrage_vitesse(130), 0);
		assertEquals(70f, calcule.reequilibrage_vitesse(70), 0);
	}

	@Test
	public void tappingARingSavesItsLimit() {
		AffichageVitesseActivity display = startDisplay();
		assertEquals(R.drawable.bg_ring_green, ring(display.findViewById(R.id.imageView1)));

		// Frame3 stands for 130; the saved value is read again by a new display, which starts with
		// imageView3 green.
		display.findViewById(R.id.Frame3).performClick();
		assertEquals(130, savedInt("limite"));
		assertEquals(R.drawable.bg_ring_green, ring(display.findViewById(R.id.imageView3)));
		assertEquals(R.drawable.bg_ring, ring(display.findViewById(R.id.imageView1)));

		AffichageVitesseActivity reopened = startDisplay();
		assertEquals(R.drawable.bg_ring_green, ring(reopened.findViewById(R.id.imageView3)));
	}

	@Test
	public void paramsButtonGoesBackToSettings() {
		AffichageVitesseActivity display = startDisplay();
		display.findViewById(R.id.buttonRetourParams).performClick();
		Intent next = shadowOf(display).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("retourParams", false));
		assertTrue(display.isFinishing());
	}

	@Test
	public void errorBroadcastShowsAToastWhileTheDisplayIsResumed() {
		ActivityController<AffichageVitesseActivity> controller = displayController();
		Intent error = new Intent("com.telroria.vitesselimite.GETGPSError_Broadcast").putExtra("message", "x");
		// A broadcast sent while the display is paused shows no toast; the same broadcast after
		// resume shows one.
		controller.pause();
		controller.get().sendBroadcast(error);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		controller.resume();
		controller.get().sendBroadcast(error);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("BroadCast erreur Reçu", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGpsListenerEndsWithTheDisplayUnlessItFloats() {
		ActivityController<AffichageVitesseActivity> controller = displayController();
		// Across recreate, a 60 km/h fix with no saved limit still beeps once. After the params
		// button and destroy, fixes stop beeping; after the float button and destroy, they go on.
		controller.recreate();
		fix(60);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		controller.get().findViewById(R.id.buttonRetourParams).performClick();
		controller.destroy();
		fix(60);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		controller = displayController();
		controller.get().findViewById(R.id.buttonFloat).performClick();
		controller.destroy();
		fix(60);
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void bindingGPSServiceShowsItsPlaceholder() {
		AffichageVitesseActivity display = startDisplay();
		// Binding GPSService is enough for the display to show the "non init" text.
		Robolectric.buildService(GPSService.class).create().bind();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("BROADCAST GPS: non init", text(display, R.id.vitesse));
	}
}
