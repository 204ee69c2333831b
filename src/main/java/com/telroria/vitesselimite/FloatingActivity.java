/*
 * Activity whose behaviour comes entirely from the Tooleap library's activity base class.
 */
package com.telroria.vitesselimite;

import com.tooleap.sdk.TooleapActivities;

public class FloatingActivity extends TooleapActivities.Activity {
}
