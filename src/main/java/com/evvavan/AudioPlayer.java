/*
 * Streams raw PCM bytes through one AudioTrack and keeps a looper thread whose handler runs
 * UnityPostTask, which calls l.b(). startPlayback must run first: it replaces any earlier track,
 * starts it playing and builds the worker thread. startWorker then starts that thread, and
 * writeAudio feeds bytes and posts the next task. The paused flag, flipped by pause and resume,
 * blocks both writing and posting, while stopPlayback releases the track and leaves the thread
 * alone.
 */
package com.evvavan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.lib.l;

public final class AudioPlayer {
	private Thread playThread;
	private Handler handler;
	private AudioTrack audioTrack;
	private boolean paused = false;

	private final class UnityPostTask implements Runnable {
		public final void run() {
			l.b();
		}
	}

	/**
	 * Returns 1 once the track is playing, or 0 for a bit depth other than 8 or 16, a channel
	 * count other than 1 or 2, or a track that fails to initialize.
	 */
	public final int startPlayback(int sampleRate, int channelCount, int bitsPerSample,
			int bufferSize) {
		// Releasing the old track first lets a second call switch format without keeping two
		// tracks open.
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		if (bitsPerSample == 16)
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else if (bitsPerSample == 8)
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else
			return 0;

		int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		if (channelCount == 2)
			channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else if (channelCount == 1)
			channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			return 0;

		int minRequiredBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channel, audioFormat);
		int actualBufSize = bufferSize;
		// A request below the platform minimum is raised to it, e.g. asking for 1024 bytes with a
		// minimum of 4096 gives 4096.
		if (bufferSize < minRequiredBufSize)
			actualBufSize = minRequiredBufSize;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channel, audioFormat, actualBufSize,
				AudioTrack.MODE_STREAM);
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			audioTrack.release();
			audioTrack = null;
			return 0;
		}

		audioTrack.play();
		playThread = new Thread() {
			public final void run() {
				Looper.prepare();
				handler = new Handler();
				l.b();
				Looper.loop();
			}
		};

		return 1;
	}

	/**
	 * Needs handler, which exists only after startWorker has started the thread; a task is posted
	 * on every unpaused call, even when nothing is written.
	 */
	public final int writeAudio(int len, byte[] data) {
		int written = 0;
		if (!paused && audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			written = audioTrack.write(data, 0, len);
		if (!paused)
			handler.post(new UnityPostTask());
		return written;
	}

	/**
	 * A Thread can be started only once, so a call while it is alive posts another task instead.
	 */
	public final void startWorker() {
		if (!playThread.isAlive())
			playThread.start();
		else
			handler.post(new UnityPostTask());
	}

	public final void stopPlayback() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
		}
		audioTrack = null;
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}
}
