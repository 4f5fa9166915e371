package com.midelor.hitbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the Android versions that the app was written for kept it: an
 * insert may name the file's path, once a path. (Robolectric's own media store refuses that, as
 * newer ones do.)
 */
final class MediaStoreStandIn extends ContentProvider {

	final List<ContentValues> rows = new ArrayList<>();

	static MediaStoreStandIn install() {
		MediaStoreStandIn store = new MediaStoreStandIn();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		return store;
	}

	/** The path of the file behind a media URI, such as the default ringtone's. */
	String path(String uri) {
		return rows.get((int) ContentUris.parseId(Uri.parse(uri)) - 1).getAsString(MediaStore.MediaColumns.DATA);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		for (ContentValues row : rows)
			if (row.getAsString(MediaStore.MediaColumns.DATA).equals(values.getAsString(MediaStore.MediaColumns.DATA)))
				return null;
		rows.add(values);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public String getType(Uri uri) {
		return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
