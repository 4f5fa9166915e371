package com.midelor.hitbox;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its keys and defaults are the ones the other screens read from the default
 * shared preferences.
 */
public class Settings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
