/*
 * Robolectric tests of AudioPlayer's start, worker, pause and stop path, judged through the
 * AudioTrack it holds and the "b" lines the l stub logs under tag "l". One test checks which
 * sample formats startPlayback accepts and that a buffer below the platform minimum is raised to
 * it. The other starts playback and then the worker, and follows how many engine callbacks come as
 * audio is written, paused and stopped.
 */
package com.evvavan;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Reads the private audioTrack field by reflection, so renaming that field in AudioPlayer
	 * breaks both tests.
	 */
	private static AudioTrack track(AudioPlayer player) throws Exception {
		Field field = AudioPlayer.class.getDeclaredField("audioTrack");
		field.setAccessible(true);
		return (AudioTrack) field.get(player);
	}

	/** Waits up to two seconds for the engine's audio callbacks to reach the given count. */
	private static int callbacks(int expected) throws InterruptedException {
		int count = 0;
		for (int i = 0; i < 200; i++) {
			// The log keeps every line, so each pass recounts from zero; 200 passes of 10 ms give
			// the two-second limit.
			count = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("l"))
				if (item.msg.equals("b"))
					count++;
			if (count >= expected)
				break;
			Thread.sleep(10);
		}
		return count;
	}

	@Test
	public void startPlaybackAcceptsOnlyKnownFormatsAndRaisesSmallBuffers() throws Exception {
		AudioPlayer player = new AudioPlayer();
		// 0 means refused: 24-bit samples and six channels are refused, while mono 8-bit at 22050
		// Hz gives 1.
		assertEquals(0, player.startPlayback(44100, 2, 24, 8192));
		assertEquals(0, player.startPlayback(44100, 6, 16, 8192));
		assertEquals(1, player.startPlayback(22050, 1, 8, 8192));
		// With a 4096-byte platform minimum, the requested 1024 bytes is too small, so the track
		// is built at the minimum instead.
		ShadowAudioTrack.setMinBufferSize(4096);
		assertEquals(1, player.startPlayback(44100, 2, 16, 1024));
		// 4096 bytes of 16-bit stereo are 1024 frames.
		assertEquals(1024, track(player).getBufferSizeInFrames());
	}

	@Test
	public void workerCallsEngineAndWritesUntilPaused() throws Exception {
		AudioPlayer player = new AudioPlayer();
		player.startPlayback(44100, 2, 16, 8192);
		player.startWorker();
		assertEquals(1, callbacks(1));
		assertEquals(64, player.writeAudio(64, new byte[64]));
		assertEquals(2, callbacks(2));

		player.pause();
		assertEquals(0, player.writeAudio(64, new byte[64]));
		// After pause no third callback comes, so this waits the full two seconds and still reads
		// 2.
		assertEquals(2, callbacks(3));

		// Taken before stopPlayback, so the track that existed during playback is the one checked
		// afterwards.
		AudioTrack track = track(player);
		player.stopPlayback();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}
}
