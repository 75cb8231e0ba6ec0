/*
 * Holds at most one MediaPlayer, which is stored only once it has been prepared and started.
 * onCompletion drops it and releases it before the outside listener hears of it, and both the
 * clip's natural end and stopVideo go through onCompletion. While no player is stored, the
 * controls do nothing and isPlaying answers false, so calls made before playback or after its end
 * have no effect. The surface callbacks attach the player's display, or detach it, only when a
 * player exists.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one asset through a MediaPlayer on its surface. Stopping ends playback the way the
 * video's end does: the completion listener is called either way.
 */
public class Cocos2dxVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	private MediaPlayer mMediaPlayer = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	/**
	 * Read only when setVideoPath builds a player, so it must be set before that call to affect
	 * the clip.
	 */
	private boolean mLooping = false;

	public Cocos2dxVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
	}

	public void setVideoPath(AssetFileDescriptor afd) throws IOException {
		MediaPlayer player = new MediaPlayer();
		// The descriptor is closed on both paths. On an IOException the new player is released and
		// the field keeps its previous value, since it is assigned only after start.
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setLooping(mLooping);
			player.setOnCompletionListener(this);
			player.prepare();
		} catch (IOException e) {
			player.release();
			throw e;
		} finally {
			afd.close();
		}
		player.start();
		mMediaPlayer = player;
	}

	public void stopVideo() {
		if (null != mMediaPlayer) {
			mMediaPlayer.stop();
			onCompletion(mMediaPlayer);
		}
	}

	public void pause() {
		if (null != mMediaPlayer) {
			mMediaPlayer.pause();
		}
	}

	public void resume() {
		if (null != mMediaPlayer) {
			mMediaPlayer.start();
		}
	}

	public void setVolume(float volume) {
		if (null != mMediaPlayer) {
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	public boolean isPlaying() {
		return null != mMediaPlayer && mMediaPlayer.isPlaying();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Cleared before release so that isPlaying and the other controls, including any called
		// from the listener below, never reach the released player.
		mMediaPlayer = null;
		mp.release();
		if (null != mOnCompletionListener) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (null != mMediaPlayer) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != mMediaPlayer) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
