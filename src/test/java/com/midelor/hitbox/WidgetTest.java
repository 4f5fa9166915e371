/*
 * Tests the home-screen widget under Robolectric. Each test places a widget, whose update asks for
 * UpdateService; that service is then built and created by hand with the recorded intent. The
 * texts of the widget's three views are read back through the shadow widget manager and checked
 * against the feeds served in feeds(). The second test changes a feed and removes the network to
 * check that the old text stays.
 */
package com.midelor.hitbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenStandIn.class)
public class WidgetTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Records every service and activity start or stop, which the getNext calls below consume in
	 * order.
	 */
	private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Before
	public void feeds() throws Exception {
		// Resetting first means each test starts from only the three feeds served below.
		Hosts.reset();
		Hosts.serve("http://feeds.example/musicsingles/usatop.rss", "US: 1. First");
		Hosts.serve("http://feeds.example/musicsingles/uktop.rss", "UK: 1. Second");
		Hosts.serve("http://feeds.example/musicsingles/androidtop.rss", "Users: 1. Third");
	}

	/** Places the widget, and starts the service that its update asks for. */
	private ServiceController<UpdateService> place(int[] id) {
		// The id goes out through a one-element array so the tests' lambdas, which need
		// effectively final locals, can read it.
		id[0] = widgets.createWidget(widget.class, R.layout.widget);
		Intent it = started.getNextStartedService();
		assertEquals(UpdateService.class.getName(), it.getComponent().getClassName());
		// Robolectric doesn't run a started service by itself, so it is built here from the very
		// intent the update sent.
		return Robolectric.buildService(UpdateService.class, it).create();
	}

	private String text(int id, int view) {
		return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
	}

	@Test
	public void anUpdateShowsTheThreeChartsAndTheTapOpensTheApp() throws Exception {
		int[] id = new int[1];
		ServiceController<UpdateService> service = place(id);
		Hosts.until(() -> text(id[0], R.id.widget_textview3).length() > 0);
		assertEquals("US: 1. First", text(id[0], R.id.widget_textview));
		assertEquals("UK: 1. Second", text(id[0], R.id.widget_textview2));
		assertEquals("Users: 1. Third", text(id[0], R.id.widget_textview3));

		widgets.getViewFor(id[0]).findViewById(R.id.playms).performClick();
		// Idling the main looper lets the click's pending intent be delivered before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(splash.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

		// What the home screen sends when the last widget goes.
		new widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]));
		// DISABLED follows DELETED, and the widget is expected to stop UpdateService in answer.
		new widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(UpdateService.class.getName(), started.getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void withoutANetworkTheWidgetKeepsItsText() throws Exception {
		int[] id = new int[1];
		ServiceController<UpdateService> first = place(id);
		Hosts.until(() -> text(id[0], R.id.widget_textview).length() > 0);
		first.destroy();
		Hosts.serve("http://feeds.example/musicsingles/usatop.rss", "US: 1. Newer");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Built without an intent, unlike place().
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
		// The fixed wait gives the service time in which it could have changed the text before the
		// check.
		Thread.sleep(500);
		assertEquals("US: 1. First", text(id[0], R.id.widget_textview));
		service.destroy();
	}
}
