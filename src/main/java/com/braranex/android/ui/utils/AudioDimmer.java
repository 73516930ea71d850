/*
 * Lowers and restores the music stream volume with a timed animation. ObjectAnimator drives the
 * "volume" property through getVolume and setVolume. An originalVolume of -1 marks the undimmed
 * state and guards against repeated dim or restore calls.
 */
package com.braranex.android.ui.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;

public class AudioDimmer {
	
	private AudioManager audioManager;
	private int originalVolume = -1;
	private int dimmedVolume = -1;
	private float fraction;
	private int transitionDurationMsec; //duration of the animation

	public AudioDimmer(Context context, float fraction, int transitionDurationMsec) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.fraction = fraction;
		this.transitionDurationMsec = transitionDurationMsec;
	}
	
	
	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void setVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}
	
	/**
	 * Dim the volume by fraction
	 */
	public void dimVolume() {
		// A second dim before a restore returns here, so the level recorded by the first dim is
		// kept as the original.
		if (originalVolume >= 0) {
			return;
		}
		originalVolume = getVolume();
		// The result is truncated toward zero; for example, volume 7 with fraction 0.5 gives 3.
		dimmedVolume = (int)(originalVolume * fraction);
		
		ObjectAnimator.ofInt(this, "volume", originalVolume, dimmedVolume).setDuration(transitionDurationMsec).start();
	}
	
	/**
	 * Return audio volume to pre-dimmed level
	 */
	public void restoreVolume() {
		if (originalVolume>=0) {
			// Animates back from the computed dimmed level rather than the current volume, then
			// resets both markers so that a later dimVolume starts fresh.
			ObjectAnimator.ofInt(this, "volume", dimmedVolume, originalVolume).setDuration(transitionDurationMsec).start();
			dimmedVolume = -1;
			originalVolume = -1;
  	  }
	}
	
}
