/*
 * Searches an RSS feed for a text passed in the starting intent and lists the titles it returns.
 * onCreate starts ReadFeed, which downloads and parses on a worker thread and then hands title and
 * link pairs to onPostExecute on the UI thread. Titles go to the adapter and links to the links
 * field in the same order, so a tapped row's position indexes its link.
 */
package com.midelor.hitbox.rssreader;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midelor.hitbox.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the search feed for the text that comes under the key "". A tap opens the
 * item's link outside the app.
 */
public class RssActivity extends ListActivity {

	private static final String SEARCH_FEED = "http://feeds.example/musicsingles/search.rss?q=";
	/**
	 * Parallel to the adapter's titles: entry i is the link of row i.
	 */
	private List<String> links = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rssfeed);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String orient = prefs.getString("orientation", "port");
		if (orient.matches("port")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orient.matches("land")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		String text = getIntent().getExtras().getString("");
		new ReadFeed().execute(text);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
		startActivity(it);
	}

	/**
	 * Fetches and reads the feed off the UI thread. Each result is a title and its link; a feed
	 * that can't be read gives none.
	 */
	class ReadFeed extends AsyncTask<String, Void, List<String[]>> {

		@Override
		protected List<String[]> doInBackground(String... text) {
			// The query text is URL-encoded first, so a space becomes a plus: my song is sent as
			// my+song.
			List<String[]> items = new ArrayList<String[]>();
			// The stream closes also when the feed can't be read.
			try (InputStream in = new URL(SEARCH_FEED + URLEncoder.encode(text[0], "UTF-8")).openStream()) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// Stays null outside an item element, so the channel's own title and link are
				// skipped; slot 0 holds the title and slot 1 the link.
				String[] item = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String tag = parser.getName();
					// getName is null for text events, but the event test runs first and
					// short-circuits before tag is used.
					if (event == XmlPullParser.START_TAG && tag.equals("item")) {
						item = new String[2];
					} else if (event == XmlPullParser.START_TAG && item != null && tag.equals("title")) {
						// nextText leaves the parser on the title's end tag, which the loop's
						// next() then steps past.
						item[0] = parser.nextText();
					} else if (event == XmlPullParser.START_TAG && item != null && tag.equals("link")) {
						item[1] = parser.nextText();
					} else if (event == XmlPullParser.END_TAG && tag.equals("item")) {
						// An item lacking a title or link is still added, with null in that slot.
						items.add(item);
						item = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure part-way drops the items read so far, so the list is empty rather than
				// partial.
				items.clear();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<String[]> items) {
			List<String> titles = new ArrayList<String>();
			for (String[] item : items) {
				titles.add(item[0]);
				links.add(item[1]);
			}
			setListAdapter(new ArrayAdapter<String>(RssActivity.this, R.layout.image_text_layout, R.id.job_text, titles));
		}
	}
}
