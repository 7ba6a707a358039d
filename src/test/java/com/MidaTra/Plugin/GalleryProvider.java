/*
 * Records media inserts in memory so gallery tests can check what was stored. insert appends the
 * values and returns the given Uri with the 1-based row number appended; call answers a scan
 * request by inserting a row that holds the path and handing back that row's Uri. All other
 * operations do nothing.
 */
package com.MidaTra.Plugin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** Plays an older device's media provider: it keeps inserted rows, paths included, and answers a scan with a row Uri */
public class GalleryProvider extends ContentProvider {

	/**
	 * Kept in insertion order, so tests read the first stored row at index 0.
	 */
	final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(values);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle result = new Bundle();

		// Only "scan_file" is answered: arg is stored as the DATA path, and the new row's Uri goes
		// back under EXTRA_STREAM; any other method gets an empty Bundle.
		if ("scan_file".equals(method)) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, arg);
			result.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
		}

		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
