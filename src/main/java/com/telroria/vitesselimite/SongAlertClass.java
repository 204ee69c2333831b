/*
 * Wraps a MediaPlayer that loops a bundled alert sound. init releases any earlier player before
 * loading a new one; stopAlert only pauses, so playAlert resumes from that position.
 */
package com.telroria.vitesselimite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SongAlertClass {
	
	Context context;
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Call it before playAlert or stopAlert.
	 */
	public void init(Context con) {
		context = con;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = MediaPlayer.create(context, R.raw.police_sound);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 mMediaPlayer.setLooping(true);
		 mMediaPlayer.setVolume(100,100);
	}
	
	public void playAlert(){
		mMediaPlayer.start();
	}
	
	public void stopAlert(){
		mMediaPlayer.pause();
	}
	
}
