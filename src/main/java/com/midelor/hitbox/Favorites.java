/*
 * Keeps a list of saved video clips in step with DBAdapter. onCreate opens the adapter, which
 * stays open until onDestroy. After each change, fillData binds a fresh cursor of all videos to
 * the list. A tap stops PlayerService and hands the clip's URL to a chooser; a long press deletes
 * one row and the options menu deletes them all.
 */
package com.midelor.hitbox;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the video favourites from DBAdapter, as Favslist does for music. Tapping a row opens the
 * clip in a chooser, as customclient's Watch does.
 */
public class Favorites extends ListActivity {

	/**
	 * Id of the only context-menu item; FavouritesTest sends Menu.FIRST + 1 to delete a row.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
	private DBAdapter dbHelper;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform refuses the window feature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favs_list);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any stored value other than port or land leaves the orientation to the system.
		String orientation = prefs.getString("orientation", "port");
		if (orientation.matches("port")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.matches("land")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		getListView().setDividerHeight(2);
		dbHelper = new DBAdapter(this);
		// Opened before fillData, whose query needs it.
		dbHelper.open();
		fillData();
		registerForContextMenu(getListView());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ID:
			// info.id is the row's _id column, which a SimpleCursorAdapter reports as each item's
			// id.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			dbHelper.deleteFav(info.id);
			// The old cursor still holds the deleted row, so a new query is bound.
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor c = dbHelper.getVideos(id);
		// Column index 2 of the getVideos cursor holds the clip's URL.
		String url = c.getString(2);
		c.close();
		// The music player is stopped before the clip is offered; ChartsTest.assertWatched expects
		// that stop next to the chooser.
		Intent disable = new Intent(this, PlayerService.class);
		stopService(disable);
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Data and type are set in one call, since setType alone would clear the URI.
		it.setDataAndType(Uri.parse(url), "video/mp4");
		startActivity(Intent.createChooser(it, "Choose media Player"));
	}

	private void fillData() {
		cursor = dbHelper.getAllVideos();
		startManagingCursor(cursor);

		// KEY_NAME fills R.id.label in favs_row, the view that FavouritesTest.rows reads.
		String[] from = new String[] { DBAdapter.KEY_NAME };
		int[] to = new int[] { R.id.label };

		SimpleCursorAdapter videos =
				new SimpleCursorAdapter(this, R.layout.favs_row, cursor, from, to);
		setListAdapter(videos);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID, 0, "Delete");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
	}

	public void fb(View view) {
		Uri uri = Uri.parse("http://www.facebook.com/exampledeveloper");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void tr(View view) {
		Uri uri = Uri.parse("http://www.twitter.com/exampledeveloper");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteall:
			// Empties the video table, so the rebuilt list shows no rows.
			dbHelper.removeAllFavsV();
			fillData();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
