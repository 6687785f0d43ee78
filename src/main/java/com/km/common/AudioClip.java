/*
 * Keeps the context and resource id so that a released player can be built again later. Every
 * method is synchronized on the clip, so calls from different threads take turns on the one
 * player.
 */
package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A sound resource played over MediaPlayer. After stop() the player is released, and the next
 * loop() creates it again.
 */
public class AudioClip {
	private final Context context;
	private final int resId;
	private MediaPlayer player;

	public AudioClip(Context context, int resId) {
		this.context = context;
		this.resId = resId;
		player = MediaPlayer.create(context, resId);
	}

	/** Plays the clip over and over; while it plays, this does not restart it. */
	public synchronized void loop() {
		if (player == null) {
			player = MediaPlayer.create(context, resId);
		}
		if (!player.isPlaying()) {
			// A newly created player does not loop by default, so looping is set again each time
			// before start.
			player.setLooping(true);
			player.start();
		}
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void stop() {
		if (player != null) {
			player.stop();
			// A released MediaPlayer cannot be reused, so the field is cleared; pause does nothing
			// until loop recreates it.
			player.release();
			player = null;
		}
	}
}
