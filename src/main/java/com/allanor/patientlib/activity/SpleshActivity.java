/*
 * An empty Activity subclass that adds nothing to Activity's behavior.
 */
package com.allanor.patientlib.activity;

import android.app.Activity;

public class SpleshActivity extends Activity {


}
