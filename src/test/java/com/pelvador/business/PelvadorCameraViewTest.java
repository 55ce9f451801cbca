/*
 * Drives PelvadorCameraView through shadowed cameras and checks NativeLive's frame counters.
 * Preview frames are pushed only between startPublish and stopPublish, and changeCamera changes
 * the camera id passed with them. The first pushed frame is saved as a rotated JPEG whose path
 * reaches the camera callback. Both cameras must be registered before the view initialises, and
 * the surface must become available before previews run. Native graphics mode lets the saved JPEG
 * be decoded and its pixels read.
 */
package com.pelvador.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.dortarix.vinnylive.NativeLive;
import com.talbetec.angelwx.AppTestBase;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PelvadorCameraViewTest extends AppTestBase {

	/**
	 * Registers a camera with the shadow so the view can open it by id.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** One 640x480 NV21 preview frame: bright upper half, dark lower half, no colour. */
	private static byte[] frame() {
		// NV21 size: 640x480 luma bytes plus half as many chroma bytes, 460800 in all.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// Luma rows 0–239 get 220 and rows 240–479 get 30. Chroma 128 is neutral, so the picture
		// is grey.
		Arrays.fill(f, 0, 640 * 240, (byte) 220);
		Arrays.fill(f, 640 * 240, 640 * 480, (byte) 30);
		Arrays.fill(f, 640 * 480, f.length, (byte) 128);
		return f;
	}

	@Test
	public void publishingPushesEachPreviewFrameAndReportsTheFirstFramesJpeg() throws Exception {
		// 设备的摄像头：后置 0，前置 1
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		a.setContentView(root);
		PelvadorCameraView view = new PelvadorCameraView(a);
		root.addView(view);
		// Starts on camera 1, the front camera.
		view.init(1, a, new FrameLayout.LayoutParams(-1, -1));
		AtomicReference<String> firstFrame = new AtomicReference<>();
		view.setmCameraCallback(firstFrame::set);
		// 系统交给视图的画面
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
		assertTrue(shadowOf(view.getmCamera()).isPreviewing());

		int before = NativeLive.videoFrames;
		shadowOf(view.getmCamera()).invokePreviewCallback(frame());
		// Before publishing, a previewed frame is not pushed.
		assertEquals(before, NativeLive.videoFrames);
		view.startPublish();
		shadowOf(view.getmCamera()).invokePreviewCallback(frame());
		shadowOf(view.getmCamera()).invokePreviewCallback(frame());
		assertEquals(before + 2, NativeLive.videoFrames);
		assertEquals(1, NativeLive.lastVideoCamera);
		// The pushed bytes are the frame exactly as given.
		assertArrayEquals(frame(), NativeLive.lastVideo);

		// 首帧：顺时针转正的 480x640 JPEG，上方的亮处到了右边
		waitUntil("the first frame's picture", () -> firstFrame.get() != null);
		assertTrue(firstFrame.get().endsWith(".jpg"));
		byte[] file = Files.readAllBytes(Paths.get(firstFrame.get()));
		Bitmap jpeg = BitmapFactory.decodeByteArray(file, 0, file.length);
		// The clockwise turn swaps the sizes to 480x640. At height 320, x 400 lies in the bright
		// right side and x 80 in the dark left side.
		assertEquals(480, jpeg.getWidth());
		assertEquals(640, jpeg.getHeight());
		assertTrue(Color.red(jpeg.getPixel(400, 320)) > 180);
		assertTrue(Color.red(jpeg.getPixel(80, 320)) < 60);

		// changeCamera moves to camera 0, the back camera, and the next pushed frame carries that
		// id.
		view.changeCamera();
		shadowOf(view.getmCamera()).invokePreviewCallback(frame());
		assertEquals(before + 3, NativeLive.videoFrames);
		assertEquals(0, NativeLive.lastVideoCamera);
		// changeFlash returns true and puts the flash into torch mode.
		assertTrue(view.changeFlash());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, view.getmCamera().getParameters().getFlashMode());

		view.stopPublish();
		// After stopPublish, previewed frames are no longer counted.
		shadowOf(view.getmCamera()).invokePreviewCallback(frame());
		assertEquals(before + 3, NativeLive.videoFrames);
		// The camera is kept before destroyCamera so its release can be checked afterwards.
		Camera camera = view.getmCamera();
		view.destroyCamera();
		assertTrue(shadowOf(camera).isReleased());
	}
}
