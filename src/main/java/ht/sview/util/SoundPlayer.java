/*
 * Holds one lazily created SoundPool that loads the click sound once, in the constructor, and
 * plays sounds by ID on request.
 */
package ht.sview.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import ht.sview.R;

public class SoundPlayer {
	private SoundPool soundPool;
	private static SoundPlayer instance;

	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	private SoundPlayer(Context context) {
		// API 21 and later use the builder, while older versions use the music-stream constructor;
		// both allow 10 simultaneous streams.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(10);
			soundPool = builder.build();
		} else {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
		}
		// SoundPool.load is asynchronous and its returned sound ID is not stored, so callers must
		// supply the ID to play.
		soundPool.load(context, R.raw.click_music, 1);
	}

	public void play(int number) {
		Log.d("tag", "number " + number);
		// Plays at full volume on both channels with priority 0, no loop and normal rate.
		soundPool.play(number, 1, 1, 0, 0, 1);
	}

}
