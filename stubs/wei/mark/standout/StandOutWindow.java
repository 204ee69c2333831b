/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout), which no registry serves.
 * Written from the calls of MultiWindow and AffichageVitesseActivity only: a service that shows,
 * hides and closes overlay windows on the intents below, with a persistent notification while any
 * window is open and a hidden notification that brings a hidden window back.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	public static final int DEFAULT_ID = 0;

	static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
	static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	static final String EXTRA_ID = "id";
	static final String HIDDEN_TAG = "hidden";
	static final int PERSISTENT_NOTIFICATION_ID = 1;
	public static final int AUTO_POSITION = -2147483647;

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(getShowIntent(context, cls, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
	}

	public abstract String getAppName();
	public abstract int getAppIcon();
	public abstract String getTitle(int id);
	public abstract void createAndAttachView(int id, FrameLayout frame);
	public abstract StandOutLayoutParams getParams(int id, Window window);
	public abstract int getFlags(int id);
	public abstract String getPersistentNotificationTitle(int id);
	public abstract String getPersistentNotificationMessage(int id);
	public abstract Intent getPersistentNotificationIntent(int id);
	public abstract int getHiddenIcon();
	public abstract String getHiddenNotificationTitle(int id);
	public abstract String getHiddenNotificationMessage(int id);
	public abstract Intent getHiddenNotificationIntent(int id);
	public abstract Animation getHideAnimation(int id);
	public abstract List<DropDownListItem> getDropDownItems(int id);
	/**
	 * Never called in this stub, which has no sendData; in StandOut, sendData delivers its bundle
	 * here.
	 */
	public abstract void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId);

	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	// Every known window, on screen or hidden; the ids of the hidden ones.
	private final HashMap<Integer, Window> windows = new HashMap<Integer, Window>();
	private final HashSet<Integer> hidden = new HashSet<Integer>();
	private final Handler handler = new Handler();

	public final Window getWindow(int id) {
		return windows.get(id);
	}

	public final boolean isExistingId(int id) {
		return windows.containsKey(id);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
			// Only show, close and close-all act in this stub, and any other action falls through
			// to the empty check, while StandOut also handles hide, restore and send-data intents.
			if (ACTION_SHOW.equals(intent.getAction())) {
				showWindow(id);
			} else if (ACTION_CLOSE.equals(intent.getAction())) {
				closeWindow(id);
			} else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
				for (Integer known : new ArrayList<Integer>(windows.keySet())) {
					closeWindow(known);
				}
			}
		}
		if (windows.isEmpty()) {
			stopForeground(true);
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private WindowManager windowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private Notification notification(int icon, String title, String message, Intent intent) {
		return new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
	}

	private void showWindow(int id) {
		Window window = windows.get(id);
		// A hide still playing its animation is called off: the window stays on screen.
		if (window != null) {
			handler.removeCallbacksAndMessages(window);
		}
		if (window != null && !hidden.remove(id)) {
			return;
		}
		Animation animation = getShowAnimation(id);
		if (window == null) {
			window = new Window(this, id);
			windows.put(id, window);
			windowManager().addView(window, getParams(id, window));
		} else {
			windowManager().addView(window, window.getLayoutParams());
			notificationManager().cancel(HIDDEN_TAG, id);
		}
		if (animation != null) {
			window.body.startAnimation(animation);
		}
		startForeground(PERSISTENT_NOTIFICATION_ID, notification(getAppIcon(),
				getPersistentNotificationTitle(id), getPersistentNotificationMessage(id),
				getPersistentNotificationIntent(id)));
	}

	/** Plays the hide animation, then takes the window off the screen; it stays known. */
	public void hide(final int id) {
		final Window window = windows.get(id);
		if (window == null || hidden.contains(id)) {
			return;
		}
		Animation animation = getHideAnimation(id);
		long duration = 0;
		if (animation != null) {
			window.body.startAnimation(animation);
			duration = animation.getDuration();
		}
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (!hidden.add(id)) {
					return;
				}
				windowManager().removeView(window);
				notificationManager().notify(HIDDEN_TAG, id, notification(getHiddenIcon(),
						getHiddenNotificationTitle(id), getHiddenNotificationMessage(id),
						getHiddenNotificationIntent(id)));
			}
		}, window, SystemClock.uptimeMillis() + duration);
	}

	private void closeWindow(int id) {
		Window window = windows.remove(id);
		if (window == null) {
			return;
		}
		handler.removeCallbacksAndMessages(window);
		if (hidden.remove(id)) {
			notificationManager().cancel(HIDDEN_TAG, id);
		} else {
			windowManager().removeView(window);
		}
	}

	/** The window's place and size; an x or y of AUTO_POSITION is chosen here, a step per id. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
			super(Math.max(w, minWidth), Math.max(h, minHeight), TYPE_PHONE,
					FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			x = xpos != AUTO_POSITION ? xpos : (id * 100) % Math.max(1, metrics.widthPixels - width);
			y = ypos != AUTO_POSITION ? ypos : (id * 100) % Math.max(1, metrics.heightPixels - height);
		}
	}

	public static class DropDownListItem {
		public final int icon;
		public final String text;
		public final Runnable action;

		public DropDownListItem(int icon, String text, Runnable action) {
			this.icon = icon;
			this.text = text;
			this.action = action;
		}
	}
}
