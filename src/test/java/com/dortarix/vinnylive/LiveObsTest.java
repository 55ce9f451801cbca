/*
 * Drives LiveObs and VideoDecoder the way the native player would, with a shadow MediaCodec
 * registered as the video/avc decoder. hostDecoder fills each output with a known NV12 pattern,
 * decode sends one access unit and fetches the picture, and assertPicture checks that the W by H
 * luma rows and the chroma bytes come out without padding. The tests cover a plain frame, rows
 * padded to a wider stride, a decoder restarted before its frame is read, and a decoder whose
 * frames can never be read.
 */
package com.dortarix.vinnylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.talbetec.angelwx.AppTestBase;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

public class LiveObsTest extends AppTestBase {
	private static final int W = 64, H = 48;

	/**
	 * The host's H.264 decoder: each access unit comes out as one NV12 picture whose rows are
	 * stride bytes apart (the row number in the picture, 0x7f in the padding), with the unit's
	 * first byte in every chroma sample.
	 */
	private static void hostDecoder(int stride) {
		// The output buffer holds stride * H * 3 / 2 bytes: 64 * 48 * 3 / 2 = 4608 for stride 64,
		// and 80 * 48 * 3 / 2 = 5760 for stride 80.
		ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(4096, stride * H * 3 / 2, new CodecConfig.Codec() {
			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
				// Reads the first byte without moving the position, then marks the whole unit as
				// consumed.
				byte chroma = in.get(in.position());
				in.position(in.limit());
				for (int i = 0; out.hasRemaining(); i++) {
					int row = i / stride, col = i % stride;
					// With stride 80, i = 85 is row 1, column 5, so it gets 1, while i = 70 is
					// column 70, which is at least W and so gets padding; rows from H on form the
					// chroma plane.
					out.put(col >= W ? 0x7f : row < H ? (byte) row : chroma);
				}
			}

			@Override
			public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
				// The stride key is set only for padded rows, and no crop keys are ever set, so
				// the frame must be cut using width and height alone.
				if (stride != W) {
					format.setInteger(MediaFormat.KEY_STRIDE, stride);
				}
			}
		}));
	}

	/** Plays the native side: a new stream, one access unit, then polls for the decoded picture. */
	private static LiveObs.DecodeVideoInfo decode(byte firstByte, long ts) {
		LiveObs.setCallback(null);
		// The init event gives the frame size as JSON before any unit is sent.
		LiveObs.onEvent(LiveObs.HWDecoder_Video_Init, "{\"width\":" + W + ",\"height\":" + H + "}");
		// An eight-byte access unit whose first byte becomes the chroma value.
		byte[] unit = { firstByte, 0, 0, 1, 0x65, 1, 2, 3 };
		assertEquals(1, LiveObs.onHWDecodeVideo(unit, unit.length, W, H, ts));
		assertNull(LiveObs.getHWDecodeVideo()); // 先报告输出格式
		LiveObs.DecodeVideoInfo info = (LiveObs.DecodeVideoInfo) LiveObs.getHWDecodeVideo();
		assertNotNull(info);
		return info;
	}

	private static void assertPicture(LiveObs.DecodeVideoInfo info, byte chroma) {
		// Luma of W * H = 3072 bytes plus half that again for chroma gives 4608, with all padding
		// removed.
		assertEquals(W * H * 3 / 2, info.size);
		for (int row = 0; row < H; row++) {
			byte[] expected = new byte[W];
			Arrays.fill(expected, (byte) row);
			assertEquals("row " + row, Arrays.toString(expected), Arrays.toString(Arrays.copyOfRange(info.data, row * W, row * W + W)));
		}
		// Chroma starts right after the luma, at index W * H.
		for (int i = W * H; i < info.size; i++) {
			assertEquals("chroma " + i, chroma, info.data[i]);
		}
	}

	@Test
	public void aFrameTurnsThroughTheHostsCodecIntoADecodeVideoInfo() {
		hostDecoder(W);
		LiveObs.DecodeVideoInfo info = decode((byte) 9, 1000);
		assertEquals(W, info.width);
		assertEquals(H, info.height);
		assertEquals(1000, info.ts);
		assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, info.mediaFormat);
		assertPicture(info, (byte) 9);
	}

	@Test
	public void paddedRowsWithoutCropKeysAreCutToTheFrame() {
		hostDecoder(80);
		assertPicture(decode((byte) 5, 40), (byte) 5);
	}

	@Test
	public void aDecoderStartedAgainGivesItsFrameItsOwnTime() {
		hostDecoder(W);
		byte[] unit = { 9, 0, 0, 1, 0x65, 1, 2, 3 };
		VideoDecoder decoder = new VideoDecoder(W, H);
		assertEquals(0, decoder.init());
		// The frame stamped 1000 is left unread when init is called again.
		decoder.Decode(unit, 1000); // 未取出就重新开始
		assertEquals(0, decoder.init());
		decoder.Decode(unit, 2000);
		LiveObs.DecodeVideoInfo info = new LiveObs().new DecodeVideoInfo();
		// The restarted decoder first reports the format change, then the frame stamped 2000
		// rather than the earlier 1000.
		assertEquals(MediaCodec.INFO_OUTPUT_FORMAT_CHANGED, decoder.GetDecodeVideoFrame(info));
		assertEquals(0, decoder.GetDecodeVideoFrame(info));
		assertEquals(2000, info.ts);
		decoder.close();
	}

	@Test
	public void framesThatCannotBeReadOutAreDroppedAndDecodingGoesOn() throws Exception {
		// 主机默认的解码器不报告颜色格式：每帧都取不出；播放线程送入多于其 10 个缓冲区的帧
		LiveObs.setCallback(null);
		LiveObs.onEvent(LiveObs.HWDecoder_Video_Init, "{\"width\":" + W + ",\"height\":" + H + "}");
		byte[] unit = { 9, 0, 0, 1, 0x65, 1, 2, 3 };
		AtomicInteger shown = new AtomicInteger();
		Thread player = new Thread(() -> {
			// Twelve units, two more than the decoder's ten buffers.
			for (int i = 0; i < 12; i++) {
				LiveObs.onHWDecodeVideo(unit, unit.length, W, H, 40 * i);
				if (LiveObs.getHWDecodeVideo() != null) {
					shown.incrementAndGet();
				}
			}
		});
		// A daemon thread, so a stalled decoder cannot keep the test JVM alive.
		player.setDaemon(true);
		player.start();
		player.join(10000);
		// Finishing within ten seconds shows that unreadable frames are dropped instead of
		// blocking on full buffers, and none is ever returned.
		assertFalse("the decoder stalled", player.isAlive());
		assertEquals(0, shown.get());
	}
}
