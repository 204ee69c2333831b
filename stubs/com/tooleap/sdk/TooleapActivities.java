/*
 * Stand-in for the closed Tooleap SDK, which no registry serves. Its mini-app screens are here
 * ordinary Android activities; nothing of the SDK's own window or bubble is rebuilt.
 */
package com.tooleap.sdk;

public class TooleapActivities {

	public static class Activity extends android.app.Activity {
	}
}
