/*
 * Runs AudioRecordThread against a shadowed microphone. It checks what the thread passes on
 * through NativeLive's frame counter and last frame, first while recording and then while muted,
 * and what it writes to the file given to its constructor.
 */
package com.dortarix.vinnylive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talbetec.angelwx.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

public class AudioRecordThreadTest extends AppTestBase {
	private static final int FRAME = AudioRecordThread.AUDIO_FRAME_SIZE;

	/**
	 * Bytes run from 1 to 100 and repeat, never 0, so a tone frame can always be told apart from a
	 * muted all-zero frame.
	 */
	private static byte[] tone() {
		byte[] b = new byte[FRAME];
		for (int i = 0; i < FRAME; i++) {
			b[i] = (byte) (i % 100 + 1);
		}
		return b;
	}

	@Test
	public void theMicrophonesFramesArePushedAndZerosWhileMuted() throws Exception {
		// 设备的麦克风：每 10 ms 给出一帧同样的声音
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt ends the read with zero bytes instead of an exception.
					return 0;
				}
				System.arraycopy(tone(), 0, buf, offset, size);
				return size;
			}
		});
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mic.pcm");
		int before = NativeLive.audioFrames;
		AudioRecordThread t = new AudioRecordThread(file.getPath());
		t.init();
		t.start();
		try {
			// Counts are taken relative to before, because audioFrames is static and may already
			// be above zero.
			waitUntil("the microphone's frames", () -> NativeLive.audioFrames >= before + 3);
			assertArrayEquals(tone(), NativeLive.lastAudio);
			// setAudioRecording is static, so the finally block turns recording back on before
			// stopping the thread.
			AudioRecordThread.setAudioRecording(false);
			int unmuted = NativeLive.audioFrames;
			waitUntil("muted frames", () -> NativeLive.audioFrames >= unmuted + 3);
			assertArrayEquals(new byte[FRAME], NativeLive.lastAudio);
		} finally {
			AudioRecordThread.setAudioRecording(true);
			t.stopThread();
			t.join(5000);
		}
		byte[] saved = Files.readAllBytes(file.toPath());
		// The file holds only whole frames, at least the six waited for, and ends with a tone
		// frame.
		assertEquals(0, saved.length % FRAME);
		assertTrue(saved.length >= 6 * FRAME);
		assertArrayEquals(tone(), Arrays.copyOfRange(saved, saved.length - FRAME, saved.length));
	}
}
