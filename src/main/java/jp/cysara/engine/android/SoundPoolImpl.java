/*
 * Each music track becomes its own MusicPlayer built from an asset file descriptor, while effects
 * are loaded into one shared SoundPool whose ids SoundPoolEffect plays. Both loaders wrap an
 * IOException in an unchecked RuntimeException that names the asset.
 */
package jp.cysara.engine.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

import jp.cysara.engine.core.BgmTrack;
import jp.cysara.engine.core.SoundEffect;
import jp.cysara.engine.core.SoundManager;

/**
 * Loads background music as MusicPlayers and sound effects into one SoundPool. The volume keys
 * control the music stream.
 */
public class SoundPoolImpl implements SoundManager
{
	AssetManager assets;
	SoundPool soundPool;

	public SoundPoolImpl(Activity activity)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		// At most 20 effects play at once, on the same music stream that the volume keys were just
		// set to control.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	public BgmTrack loadBgm(String assetPath)
	{
		try
		{
			AssetFileDescriptor assetDescriptor = assets.openFd(assetPath);
			MusicPlayer music = new MusicPlayer(assetDescriptor);
			assetDescriptor.close();
			return music;
		}
		catch (IOException e)
		{
			// openFd fails both for a missing asset and for one stored compressed in the package.
			throw new RuntimeException("Couldn't load music '" + assetPath + "'");
		}
	}

	@Override
	public SoundEffect loadSoundEffect(String assetPath)
	{
		try
		{
			AssetFileDescriptor assetDescriptor = assets.openFd(assetPath);
			// load returns the id at once while decoding goes on, so a play right after loading
			// may be silent.
			int soundId = soundPool.load(assetDescriptor, 0);
			assetDescriptor.close();
			return new SoundPoolEffect(soundPool, soundId);
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load sound '" + assetPath + "'");
		}
	}
}
