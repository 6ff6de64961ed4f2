/*
 * Plays one music track from an asset file descriptor through a MediaPlayer prepared synchronously
 * in the constructor. start, pause and rewind act on that single player. When a track finishes,
 * onCompletion seeks back to the start, so the next start plays it from the beginning.
 */
package jp.cysara.engine.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.cysara.engine.core.BgmTrack;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, BgmTrack
{
	MediaPlayer player;
	boolean prepared = false;
	
	public MusicPlayer(AssetFileDescriptor assetFileDescriptor)
	{
		player = new MediaPlayer();
		
		try
		{
			// Offset and length select the track's bytes within the asset's descriptor. Any
			// failure is rethrown as a RuntimeException without its cause.
			player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			player.prepare();
			prepared = true;
			player.setOnCompletionListener(this);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Couldn't load music");
		}
	}

	/**
	 * 音楽の再生を停止する。
	 * このメソッドは後に再生が再開されたとき、停止した場所の再生を再開する。
	 */
	@Override
	public void pause()
	{
		if (player.isPlaying())
		{
			player.pause();
		}
	}

	@Override
	public boolean isActive()
	{
		return player.isPlaying();
	}

	/**
	 * 音楽の再生を開始する。
	 * このメソッドはすでに再生されている場合は何も行わない。
	 * すなわちisActive()の時false時にこのメソッドを実行した場合のみ、再生が開始される。
	 */
	@Override
	public void start()
	{
		if (!player.isPlaying())
		{
			try
			{
				synchronized (this)
				{
					// Errors while starting are printed, not thrown, so a failed start leaves the
					// track silent.
					if (!prepared) player.prepare();
					player.start();
				}
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 音楽をループ再生するかを設定する。
	 * 引数trueの場合はデータファイルの最後まで再生した場合、ループ再生する。
	 * 引数falseの場合は繰り返されない。何度呼び出されても設定されるだけの処理のみを行う。
	 * @param looping ループ再生の設定
	 */
	@Override
	public void setLooping(boolean looping)
	{
		player.setLooping(looping);
	}

	@Override
	public void setVolume(float volume)
	{
		// Sends the same volume to both channels, on MediaPlayer's 0.0 to 1.0 scale.
		player.setVolume(volume, volume);
	}
	
	@Override
	public void onCompletion(MediaPlayer player)
	{
		synchronized (this)
		{
			this.player.seekTo(0);
		}
	}

	/**
	 * 再生位置を先頭に戻す。
	 * このメソッドの後に再生が開始されたとき、初めから再生を開始する。
	 */
	@Override
	public void rewind()
	{
		player.seekTo(0);
	}
}
