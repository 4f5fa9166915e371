package com.midelor.hitbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

/**
 * The US chart page. The other chart screens extend it and only name their own layout and page.
 */
public class topfiftyusa extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String orient = prefs.getString("orientation", "port");
		if (orient.matches("port")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orient.matches("land")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		show();
	}

	protected void show() {
		load(R.layout.topfiftyusa, R.id.web_enginetopus, "usatop.html");
	}

	/**
	 * Shows the layout and loads the chart page beside the widget's feeds. customclient handles
	 * the page's links.
	 */
	protected void load(int layout, int engine, String page) {
		setContentView(layout);
		WebView web = (WebView) findViewById(engine);
		web.setWebViewClient(new customclient());
		web.loadUrl("http://feeds.example/musicsingles/" + page);
	}
}
