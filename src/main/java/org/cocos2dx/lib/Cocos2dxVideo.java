/*
 * Plays a bundled asset video in a view laid over the Activity's window and tells native code when
 * playback ends. playVideo swaps in a new Cocos2dxVideoView on the UI thread. The finished or
 * failed view is removed in onCompletion, which then posts the native callback to the GL thread.
 * The volume is kept in a field so it carries over to each later video.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;

import java.io.IOException;

public class Cocos2dxVideo implements MediaPlayer.OnCompletionListener{
	private static final String TAG = "Cocos2dxVideo";
	private final Context mContext;
	private ViewGroup mViewGroup;
	private Cocos2dxVideoView mVideoView;
	private float mVolume = 1.0f;
	
	protected void LogD(String msg) {
		Log.d(TAG, msg);
	}
	/**
	 * The Context must be an Activity, because initData casts it to reach the window's decor view.
	 */
	public Cocos2dxVideo(Context pContext) {
		this.mContext = pContext;
		this.initData();
	}
	
	private void initData() {
		this.mViewGroup = (ViewGroup)((Activity)mContext).getWindow().getDecorView();
	}
	
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so this is true for GL ES
		// 2.0 or later.
		return (info.reqGlEsVersion >= 0x20000);
	}
	
	public void setVideoScreenSize(float fTop, float fLeft) {
		
	}
	
	public void getVideoScreenSize() {
		
	}
	public void preloadVideo(String pPath) {
		
	}
	public void playVideo(final String strPathName, final boolean isLoop) {
		if (null == this.mContext) return;
		
		final Cocos2dxVideo video = this;
		((Activity)this.mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogD("========playVideo=====PathName:" + strPathName);
				Activity tmpActivity = ((Activity)mContext);
				// The old view's completion listener is cleared before it is stopped. Otherwise
				// onCompletion could remove the new view and fire a second native callback.
				if (null != mVideoView) {
					mVideoView.setOnCompletionListener(null);
					mVideoView.stopVideo();
					mViewGroup.removeView(mVideoView);
				}
				mVideoView = new Cocos2dxVideoView(tmpActivity);
				mVideoView.setOnCompletionListener(video);
				mVideoView.setLooping(isLoop);
				try {
					// strPathName is a path inside the APK assets, not a file-system path.
					AssetFileDescriptor afd = tmpActivity.getAssets().openFd(strPathName);
					LogD("=======play_video======afd====" + afd.toString() );
					mVideoView.setVideoPath(afd);
					mVideoView.setVolume(mVolume);
				}catch(IOException e) {
					e.printStackTrace();
					// A missing asset is reported as a finished video, so native code still gets
					// its completion callback.
					video.onCompletion(null);
					return;
				}
				
				mViewGroup.addView(mVideoView);
				mVideoView.setZOrderMediaOverlay(true);
			}
		});
	}
	
	public void stopVideo() {
		if (null != mVideoView) {
			
			mVideoView.stopVideo();
		}
	}
	
	public void pauseVideo() {
		if (null != mVideoView) {
			mVideoView.pause();
		}
	}
	
	public void resumeVideo() {
		if (null != mVideoView) {
			mVideoView.resume();
		}
	}
	
	public boolean isVideoPlaying() {
		boolean bRet = false;
		if (null != mVideoView) {
			bRet = mVideoView.isPlaying();
		}
		return bRet;
	}
	
	public float getVideoVolume() {
		return mVolume;
	}
	
	public void setVideoVolume(float volume) {
		mVolume = volume;
		if (null != mVideoView) {
			mVideoView.setVolume(volume);
		}
	}
	
	public void unloadVideo() {
		
	}
	
	public void end() {
		
	}
	
	private static native void nativeOnVideoCompletCallback();
	/**
	 * Also called directly with a null player when loading fails. The Context must be a
	 * Cocos2dxActivity to post the native call to the GL thread.
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {
		mViewGroup.removeView(mVideoView);
		mVideoView = null;
		if (null != this.mContext) {
			((Cocos2dxActivity)this.mContext).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeOnVideoCompletCallback();
				}
			});
		}
	}
}
