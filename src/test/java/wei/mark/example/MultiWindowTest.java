/*
 * Robolectric tests of the floating speed window. A tap on the display's float button records
 * service intents, and the tests hand them one by one to a MultiWindow they build themselves. They
 * then check the windows held by the window manager, the saved limit and the notifications. A
 * notification tap is replayed by delivering the intent its PendingIntent holds.
 */
package wei.mark.example;

import static com.telroria.vitesselimite.AffichageVitesseActivityTest.prefs;
import static com.telroria.vitesselimite.AffichageVitesseActivityTest.ring;
import static com.telroria.vitesselimite.AffichageVitesseActivityTest.savedInt;
import static com.telroria.vitesselimite.AffichageVitesseActivityTest.startDisplay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;

import com.telroria.vitesselimite.AffichageVitesseActivity;
import com.telroria.vitesselimite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowTest {
	/**
	 * Each delivery gets the next start id, as the system would give one, since the service passes
	 * it to stopSelf.
	 */
	int startId = 0;

	/** Taps buttonFloat on the display, then hands the intents it sent to the MultiWindow service. */
	MultiWindow startFloating(int savedLimit) {
		// The limit is saved before the float button is tapped, so the new window marks the
		// matching ring.
		prefs("limite", savedLimit);
		AffichageVitesseActivity display = startDisplay();
		display.findViewById(R.id.buttonFloat).performClick();
		assertTrue(display.isFinishing());
		// Robolectric only records started services, so the loop drains every recorded intent into
		// this instance.
		MultiWindow service = Robolectric.buildService(MultiWindow.class).create().get();
		Intent sent;
		while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			deliver(service, sent);
		}
		return service;
	}

	void deliver(MultiWindow service, Intent intent) {
		service.onStartCommand(intent, 0, ++startId);
	}

	/** The floating windows in the window manager, the display's own window left aside. */
	static List<View> onScreen(Context context) {
		List<View> windows = new ArrayList<View>();
		// The shadow window manager lists every added view; only Window instances are floating
		// windows.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof Window) {
				windows.add(view);
			}
		}
		return windows;
	}

	static Intent tapped(Notification notification) {
		// The intent stored in the PendingIntent is what a tap on the notification would send.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void floatButtonShowsOneWindowAndItsNotificationClosesIt() {
		// A saved limit of 110 makes imageView5 the green ring and imageView1 red.
		MultiWindow service = startFloating(110);
		Window window = service.getWindow(0);
		assertEquals(1, onScreen(service).size());
		assertSame(window, onScreen(service).get(0));
		assertEquals(R.drawable.bg_ring_green, ring(window.findViewById(R.id.imageView5)));
		assertEquals(R.drawable.bg_ring, ring(window.findViewById(R.id.imageView1)));
		Notification persistent = shadowOf(service).getLastForegroundNotification();
		assertEquals(" Vitesse surveillé: OK", persistent.extras.getString(Notification.EXTRA_TITLE));

		// The persistent notification's intent closes window 0. With no window left, the service
		// leaves the foreground and stops itself.
		deliver(service, tapped(persistent));
		assertNull(service.getWindow(0));
		assertTrue(onScreen(service).isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void tappingARingSavesItsLimit() {
		MultiWindow service = startFloating(50);
		Window window = service.getWindow(0);
		// Frame4 stands for 70 and saves it, moving the green ring from imageView1 to imageView4.
		window.findViewById(R.id.Frame4).performClick();
		assertEquals(70, savedInt("limite"));
		assertEquals(R.drawable.bg_ring_green, ring(window.findViewById(R.id.imageView4)));
		assertEquals(R.drawable.bg_ring, ring(window.findViewById(R.id.imageView1)));
	}

	@Test
	public void hideButtonHidesTheWindowUntilItsNotificationIsTapped() {
		MultiWindow service = startFloating(50);
		Window window = service.getWindow(0);
		ArrayList<View> hide = new ArrayList<View>();
		// The Cacher button comes from the system decoration flag of the window.
		window.findViewsWithText(hide, "Cacher", View.FIND_VIEWS_WITH_TEXT);
		hide.get(0).performClick();
		// Two seconds covers the hide animation, after which the delayed removal and the hidden
		// notification run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(onScreen(service).isEmpty());
		// A hidden window leaves the screen but keeps its id.
		assertTrue(service.isExistingId(0));

		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification hidden = null;
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			// The hidden notification is found by its title among all the posted ones.
			if (" Cacher".equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
				hidden = posted;
			}
		}
		assertEquals("Cliquer ici pour restaurer #0", hidden.extras.getString(Notification.EXTRA_TEXT));

		// The show intent from the hidden notification puts the same window back, runs a show
		// AnimationSet and cancels that notification.
		deliver(service, tapped(hidden));
		assertSame(window, onScreen(service).get(0));
		assertTrue(window.body.getAnimation() instanceof AnimationSet);
		assertFalse(shadowOf(manager).getAllNotifications().contains(hidden));
	}

	@Test
	public void draggingTheBodyMovesTheWindow() {
		MultiWindow service = startFloating(50);
		Window window = service.getWindow(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		int x = params.x, y = params.y;
		long now = SystemClock.uptimeMillis();
		// Down at (10,10) then move to (40,60) shifts the window by (+30,+50).
		window.body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		window.body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 60, 0));
		params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(x + 30, params.x);
		assertEquals(y + 50, params.y);
	}
}
