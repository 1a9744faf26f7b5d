package cn.ralrotra.client703021.api;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Small SoundPool wrapper: sounds are loaded from raw resources under a caller-chosen index
 * and played by that index.
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		// At most 4 sounds play at the same time.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int soundRes) {
		// Loading is asynchronous, and playing before it finishes gives no sound.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundRes, 1));
	}

	public void playSound(int index) {
		// An index that was never added unboxes null and throws a NullPointerException.
		mSoundPool.play(mSoundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
	}
}
