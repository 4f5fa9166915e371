/*
 * Stand-in for the ringtone editor, which is outside code that can't be had here. Written from the
 * app's callers alone: it takes the song's path as the intent's data, lets a start and an end be set
 * in seconds, saves the part between them as a new file of whole MP3 frames beside the song and makes
 * that file the default ringtone.
 */
package com.midelor.hitbox.ringedit;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

public class RingdroidEditActivity extends Activity {

	private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	private static final int[] RATES_V1 = {44100, 48000, 32000};

	private File song;
	private byte[] data;
	private EditText start;
	private EditText end;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		song = new File(getIntent().getData().toString());
		double length = 0;
		try {
			data = Files.readAllBytes(song.toPath());
			length = cut(0, Double.MAX_VALUE, null);
		} catch (IOException e) {
			data = new byte[0];
		}
		TextView name = new TextView(this);
		name.setText(song.getName());
		start = new EditText(this);
		start.setText("0");
		end = new EditText(this);
		end.setText(String.format(Locale.US, "%.2f", length));
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		layout.addView(start);
		layout.addView(end);
		layout.addView(save);
		setContentView(layout);
	}

	private void save() {
		String title = song.getName().replace(".mp3", "") + " ringtone";
		File outFile = new File(song.getParentFile(), title + ".mp3");
		try {
			FileOutputStream out = new FileOutputStream(outFile);
			cut(Double.parseDouble(start.getText().toString()), Double.parseDouble(end.getText().toString()), out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Couldn't save the ringtone.", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.MediaColumns.SIZE, outFile.length());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Walks the song's MPEG audio layer III frames, writing to out (when given) each whole frame that
	 * lies between from and to seconds. Bytes that don't start a frame, such as a tag, are skipped.
	 * Returns the song's length in seconds.
	 */
	private double cut(double from, double to, FileOutputStream out) throws IOException {
		double time = 0;
		int i = 0;
		while (i + 4 <= data.length) {
			int b1 = data[i + 1] & 0xFF, b2 = data[i + 2] & 0xFF;
			int version = (b1 >> 3) & 3, bitrate = b2 >> 4, rate = (b2 >> 2) & 3;
			if ((data[i] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 3) != 1
					|| bitrate == 0 || bitrate == 15 || rate == 3) {
				i++;
				continue;
			}
			// MPEG 1 frames hold 1152 samples, MPEG 2 and 2.5 frames 576 at a half or a quarter of the rate.
			int hz = RATES_V1[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int kbps = version == 3 ? BITRATES_V1[bitrate] : BITRATES_V2[bitrate];
			int length = (version == 3 ? 144000 : 72000) * kbps / hz + ((b2 >> 1) & 1);
			double seconds = (version == 3 ? 1152.0 : 576.0) / hz;
			if (i + length > data.length)
				break;
			if (out != null && time >= from && time + seconds <= to)
				out.write(data, i, length);
			time += seconds;
			i += length;
		}
		return time;
	}
}
