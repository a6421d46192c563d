/*
 * Abstract base that adds nothing to PreferenceActivity; subclasses inherit its behaviour
 * unchanged.
 */
package com.solvevia.roundedcorners;

import android.preference.PreferenceActivity;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
}
