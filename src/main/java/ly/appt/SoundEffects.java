package ly.appt;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's sounds. Only one sound plays at a time; stopSound stops it.
 */
public class SoundEffects {

	private static MediaPlayer currentPlayer;

	private MediaPlayer launchPlayer;

	/**
	 * Starts the launch sound.
	 */
	public static SoundEffects create(Context context) {
		stopSound();
		SoundEffects soundEffects = new SoundEffects();
		// create gives null when the device cannot play the sound; the app then stays silent.
		soundEffects.launchPlayer = MediaPlayer.create(context, R.raw.launch_sound);
		if (soundEffects.launchPlayer != null) {
			soundEffects.launchPlayer.start();
		}
		currentPlayer = soundEffects.launchPlayer;
		return soundEffects;
	}

	public void stopLaunchSound() {
		if (launchPlayer != null) {
			if (launchPlayer == currentPlayer) {
				currentPlayer = null;
			}
			launchPlayer.release();
			launchPlayer = null;
		}
	}

	public static void stopSound() {
		if (currentPlayer != null) {
			currentPlayer.release();
			currentPlayer = null;
		}
	}
}
