/*
 * Loads the game's sound effects into one SoundPool and plays them by FrozenBubble SOUND_* index,
 * gated by FrozenBubble's global sound flag. cleanUp releases the pool and nulls every field, so
 * no other method may be called after it.
 */
package net.zaltetia.frozenbubble2.lt;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	private SoundPool				soundPool;
	private int[]					soundIds;

	Context							context;

	public SoundManager(Context context) {
		this.context = context;
		// At most four effects can play at the same time.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Indexed by the FrozenBubble SOUND_* constants, so each must be below NUM_SOUNDS.
		soundIds = new int[FrozenBubble.NUM_SOUNDS];
		soundIds[FrozenBubble.SOUND_WON] = soundPool.load(context, R.raw.applause, 1);
		soundIds[FrozenBubble.SOUND_LOST] = soundPool.load(context, R.raw.lose, 1);
		soundIds[FrozenBubble.SOUND_LAUNCH] = soundPool.load(context, R.raw.shoot, 1);
		soundIds[FrozenBubble.SOUND_CLICK] = soundPool.load(context, R.raw.click, 1);
		soundIds[FrozenBubble.SOUND_DESTROY] = soundPool.load(context, R.raw.bubble_clear, 1);
		soundIds[FrozenBubble.SOUND_REBOUND] = soundPool.load(context, R.raw.rebound, 1);
		soundIds[FrozenBubble.SOUND_STICK] = soundPool.load(context, R.raw.stick, 1);
		soundIds[FrozenBubble.SOUND_HURRY] = soundPool.load(context, R.raw.hurry, 1);
		soundIds[FrozenBubble.SOUND_NEWROOT] = soundPool.load(context, R.raw.newroot_solo, 1);
	}

	public final void playSound(int sound) {
		if (FrozenBubble.getSoundOn()) {
			AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Recomputed on every play so effects follow the music volume, e.g. level 6 of 15
			// gives 0.4 on both channels.
			float volume = streamVolumeCurrent / streamVolumeMax;

			soundPool.play(soundIds[sound], volume, volume, 1, 0, 1f);
		}

	}

	public void setSound() {
		FrozenBubble.setSoundOn();
	}

	public boolean getSound() {
		return FrozenBubble.getSoundOn();
	}

	public final void cleanUp() {
		soundIds = null;
		context = null;
		soundPool.release();
		soundPool = null;
	}

}
