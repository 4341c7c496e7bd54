package net.zaltetia.frozenbubble2.lt;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

	private SoundPool				soundPool;
	private int[]					sm;

	Context							context;

	public SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sm = new int[9];
		sm[0] = soundPool.load(context, R.raw.applause, 1);
		sm[1] = soundPool.load(context, R.raw.lose, 1);
		sm[2] = soundPool.load(context, R.raw.shoot, 1);
		sm[3] = soundPool.load(context, R.raw.click, 1);
		sm[4] = soundPool.load(context, R.raw.bubble_clear, 1);
		sm[5] = soundPool.load(context, R.raw.rebound, 1);
		sm[6] = soundPool.load(context, R.raw.stick, 1);
		sm[7] = soundPool.load(context, R.raw.hurry, 1);
		sm[8] = soundPool.load(context, R.raw.newroot_solo, 1);
	}

	public final void playSound(int sound) {
		if (FrozenBubble.getSoundOn()) {
			AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = streamVolumeCurrent / streamVolumeMax;

			soundPool.play(sm[sound], volume, volume, 1, 0, 1f);
		}

	}

	public void setSound() {
		FrozenBubble.setSoundOn();
	}

	public boolean getSound() {
		return FrozenBubble.getSoundOn();
	}

	public final void cleanUp() {
		sm = null;
		context = null;
		soundPool.release();
		soundPool = null;
	}

}
