/*
 * Robolectric tests of two smaller pieces. SongAlertClass's player loops while it plays and pauses
 * when stopped. The manifest routes the TOOLEAP_SHOW action to FloatingActivity, which then stays
 * open.
 */
package com.telroria.vitesselimite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

	@Test
	public void policeSoundLoopsWhilePlayingAndPausesOnStop() throws Exception {
		AffichageVitesseActivityTest.registerPoliceSound();
		SongAlertClass alert = new SongAlertClass();
		alert.init(RuntimeEnvironment.getApplication());
		// The player is read through reflection by the private field name mMediaPlayer, so
		// renaming that field breaks this test.
		Field field = SongAlertClass.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(alert);

		alert.playAlert();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		alert.stopAlert();
		// stopAlert leaves the player paused, not stopped, so playAlert can resume it.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void floatingActivityAnswersTheTooleapAction() {
		Context context = RuntimeEnvironment.getApplication();
		// Limiting the intent to this package makes the manifest's intent filter alone pick the
		// activity.
		Intent show = new Intent("com.tooleap.sdk.TOOLEAP_SHOW").setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(show, 0);
		assertEquals(FloatingActivity.class.getName(), info.activityInfo.name);
		assertFalse(Robolectric.buildActivity(FloatingActivity.class, show).setup().get().isFinishing());
	}
}
