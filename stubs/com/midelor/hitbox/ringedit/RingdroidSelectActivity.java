/*
 * Stand-in for the ringtone editor's song list, which is outside code that can't be had here.
 * Written from the app's callers alone: it lists the downloaded songs and opens the stand-in editor.
 */
package com.midelor.hitbox.ringedit;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RingdroidSelectActivity extends ListActivity {

	private File[] songs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStorageDirectory() + "/MusicSingles/downloads");
		songs = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".mp3");
			}
		});
		if (songs == null)
			songs = new File[0];
		List<String> names = new ArrayList<String>();
		for (File song : songs)
			names.add(song.getName());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * Opens the editor in the same form as Download.Ringedit does.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(songs[position].getAbsolutePath()));
		intent.putExtra("was_get_content_intent", false);
		intent.setClassName("com.midelor.hitbox", "com.midelor.hitbox.ringedit.RingdroidEditActivity");
		startActivityForResult(intent, 1);
	}
}
