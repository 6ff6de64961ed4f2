/*
 * Holds only the id that SoundPool.load returned and the pool it belongs to. Every effect from one
 * SoundPoolImpl shares that pool and its limit on streams.
 */
package jp.cysara.engine.android;

import android.media.SoundPool;

import jp.cysara.engine.core.SoundEffect;

/**
 * One sample loaded into the SoundPool of SoundPoolImpl.
 */
class SoundPoolEffect implements SoundEffect
{
	final SoundPool soundPool;
	final int soundId;

	SoundPoolEffect(SoundPool soundPool, int soundId)
	{
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	@Override
	public void play(float volume)
	{
		// The volume is applied to both channels, at priority 0, without looping, at normal rate.
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
