/*
 * Drives Cocos2dxVideo against a launched GameActivity while the main looper's clock is advanced
 * by hand, so the test sets the timing of each playback. The view is looked for only among the
 * decor view's direct children, and its absence is how a test sees that playback has ended.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalriria.xueyu3.fight.sy4399.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** The engine's video calls on the running game; the test asset video.mp4 lasts one second. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxVideoTest {
	private GameActivity activity;
	private Cocos2dxVideo video;

	@Before
	public void setUp() {
		// Every data source is reported as 1000 ms long with no preparation delay, whatever file
		// it names.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		video = new Cocos2dxVideo(activity);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Cocos2dxVideoView videoView() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			if (child instanceof Cocos2dxVideoView) {
				return (Cocos2dxVideoView) child;
			}
		}
		return null;
	}

	private static void assertEngineToldOnGLThread() {
		// Exactly one log entry under this tag is required, so the end of playback must be
		// reported once, neither skipped nor doubled.
		assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxActivity").size());
	}

	@Test
	public void playsTheAssetOverTheGameUntilItsEnd() {
		video.playVideo("video.mp4", false);
		idleFor(500);
		assertTrue(videoView() != null);
		assertTrue(video.isVideoPlaying());

		// 500 ms plus 600 ms passes the one-second end, so by now the view must be gone and
		// playback over.
		idleFor(600);
		assertNull(videoView());
		assertFalse(video.isVideoPlaying());
		assertEngineToldOnGLThread();
	}

	@Test
	public void loopedVideoRepeatsUntilStopped() {
		video.playVideo("video.mp4", true);
		// 3500 ms is three and a half runs of the clip; still playing here shows that the loop
		// restarted it.
		idleFor(3500);
		assertTrue(video.isVideoPlaying());
		assertTrue(videoView() != null);

		video.stopVideo();
		// Checked without idling the looper, so stopVideo must remove the view before it returns.
		assertNull(videoView());
		assertFalse(video.isVideoPlaying());
		assertEngineToldOnGLThread();
	}

	@Test
	public void pauseResumeAndVolumeReachThePlayingVideo() throws Exception {
		assertEquals(1.0f, video.getVideoVolume(), 0f);
		video.playVideo("video.mp4", false);
		video.pauseVideo();
		assertFalse(video.isVideoPlaying());
		// Two seconds outlasts the clip, yet the view remains, so paused time must not count
		// towards the end.
		idleFor(2000);
		assertTrue(videoView() != null);
		video.resumeVideo();
		assertTrue(video.isVideoPlaying());

		video.setVideoVolume(0.25f);
		assertEquals(0.25f, video.getVideoVolume(), 0f);
		// Reads the private player field by reflection, so renaming mMediaPlayer breaks this test.
		Field player = Cocos2dxVideoView.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		ShadowMediaPlayer shadowPlayer = shadowOf((MediaPlayer) player.get(videoView()));
		assertEquals(0.25f, shadowPlayer.getLeftVolume(), 0f);
		assertEquals(0.25f, shadowPlayer.getRightVolume(), 0f);
	}

	@Test
	public void missingAssetPlaysNothing() {
		video.playVideo("missing.mp4", false);
		idleFor(100);
		assertFalse(video.isVideoPlaying());
	}
}
