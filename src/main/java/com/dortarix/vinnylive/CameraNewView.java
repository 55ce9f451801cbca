/*
 * Shows a live camera preview on this TextureView and, while publishing, passes each preview frame
 * to NativeLive.PushVideoData with a front/back flag and a millisecond timestamp. init must run
 * first: it stores the activity, sets the stream type and preview size, registers this view as its
 * own surface listener and sizes the view so the preview fills the screen at the preview aspect
 * ratio. The camera opens once the surface texture is available and is released when the surface
 * is destroyed or the camera is switched. The first published frame is copied, rotated, converted
 * to RGB565 and saved as a JPEG on background threads, and its path goes to CameraCallback.
 */
package com.dortarix.vinnylive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 自定义TextureView用作显示摄像头数据
 */
@SuppressLint("NewApi")
public class CameraNewView extends TextureView  implements
		TextureView.SurfaceTextureListener, Constants {
	private final static String       TAG            = "CameraView";
	/**
	 * Kept from onSurfaceTextureAvailable so changeCamera can restart preview on the same surface
	 * after reopening the camera.
	 */
	private       SurfaceTexture      mSurfaceTexture;
	// 定义系统所用的照相机
	private       int                 mCameraId;
	// 是否按屏幕调整预览视图尺寸
	private       boolean             mIsMiddleScreen = true;
	// 是否自动对焦
	private       boolean             mIsAutoFocus = true;
	/**
	 * Preview size in pixels, used for the camera parameters, the callback buffer and the saved
	 * picture; the defaults apply until setPixel_type replaces them with LiveParam values.
	 */
	protected     int                 mPreviewWidth  = 640;
	protected     int                 mPreviewHeight = 480;
	// 摄像头视图的屏幕参数
	private       GestureUtils.Screen mScreen;
	private       ViewGroup.LayoutParams layoutParams;
	// 是否正在预览
	public        boolean             mIsPreviewing  = false;
	// 是否正在推流
	private       boolean             mIsPublishing  = false;
	// 是否已经保存第一帧图片
	private       boolean             isFirstFrameSaved  = false;
	// 系统所用的照相机，需要释放
	private       Camera              mCamera        = null;
	// 上下文对象
	protected     Activity            mActivity      = null;
	// 是否点亮闪光灯
	private       boolean             mFlashLightOn  = false;
	/**
	 * Only 1, 2 or 3 are kept; setPixel_type stores 1 for anything else.
	 */
	private int pixel_type = 1;// 码流类型
	// 首帧图片回调接口
	private CameraCallback mCameraCallback=null;
	@SuppressLint("NewApi")
	public CameraNewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public CameraNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public CameraNewView(Context context) {
		super(context);
	}
	/**
	 * @Desc 首帧图片回调接口
	 */
	public CameraCallback getmCameraCallback() {
		return mCameraCallback;
	}

	public void setmCameraCallback(CameraCallback mCameraCallback) {
		this.mCameraCallback = mCameraCallback;
	}

	public Camera getmCamera() {
		return mCamera;
	}
	public void setmCamera(Camera mCamera) {
		this.mCamera = mCamera;
	}

	public int getPixel_type() {
		return pixel_type;
	}
	/**
	 * @Desc 设置码流类型，并按类型设置预览尺寸
	 */
	public void setPixel_type(int pixel_type) {
		// A pixel_type outside 1, 2 and 3 is stored as 1.
		if(pixel_type==1
				||pixel_type==2
				||pixel_type==3
		){
			this.pixel_type = pixel_type;
		}else {
			this.pixel_type = 1;
		}
		// The preview size is looked up from LiveParam for the requested type.
		this.mPreviewWidth= LiveParam.getVideoWidth(pixel_type);
		this.mPreviewHeight=LiveParam.getVideoHeight(pixel_type);
	}

	@SuppressLint("NewApi")
	// 根据屏幕方向调整预览视图的尺寸和边距
	public void init(int pixel_type, Activity activity, ViewGroup.LayoutParams layoutParams) {
		this.mActivity = activity;
		this.layoutParams = layoutParams;
		mIsPreviewing = false;
		mIsPublishing = false;
		mFlashLightOn = false;
		mIsAutoFocus = true;
		mIsMiddleScreen = true;
		mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;// 默认摄像头后置
		//1.设置码流类型
		setPixel_type(pixel_type);
		// The surface callbacks below reach this view through this registration, and the first of
		// them opens the camera.
		setSurfaceTextureListener(this);
		mScreen = GestureUtils.getScreenPix(mActivity);
		//2.竖屏调整预览尺寸
		if (mIsMiddleScreen) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// In portrait, 40 pixels are taken off the stored screen height before sizing;
				// this changes mScreen itself.
				mScreen.heightPixels -= 40;
				int screenWidth = mScreen.widthPixels;
				int screenHeight = mScreen.heightPixels;
				int rHeight = 0;
				int rWidth = 0;
				// In portrait the frame is shown turned, so the aspect used is
				// mPreviewHeight:mPreviewWidth; the side that would leave a gap fills the screen
				// and the other overflows. E.g. 1080x1880 with 640x480 gives 691200 < 902400, so
				// height 1880 and width 1880*480/640 = 1410.
				if (screenWidth * mPreviewWidth > screenHeight * mPreviewHeight) {
					rWidth = screenWidth;
					rHeight = rWidth * mPreviewWidth / mPreviewHeight;
				} else {
					rHeight = screenHeight;
					rWidth = rHeight * mPreviewHeight / mPreviewWidth;
				}
				// A negative margin centres the overflow: x = (1080-1410)/2 = -165.
				int x = (screenWidth - rWidth) / 2;
				int y = (screenHeight - rHeight);
				// Only RelativeLayout, FrameLayout and LinearLayout parameter types are handled;
				// for any other type the view's layout is left as it was.
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				} else if (layoutParams instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				} else if (layoutParams instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				}
			} else {//3.横屏调整预览尺寸
				int screenWidth = mScreen.widthPixels;
				int screenHeight = mScreen.heightPixels;
				int rHeight = 0;
				int rWidth = 0;
				// Landscape keeps the frame's own aspect; e.g. 1920x1080 with 640x480 gives 921600
				// > 691200, so width 1920 and height 1920*480/640 = 1440, then y = (1080-1440)/2 =
				// -180 crops equally top and bottom.
				if (screenWidth * mPreviewHeight > screenHeight * mPreviewWidth) {
					rWidth = screenWidth;
					rHeight = rWidth * mPreviewHeight / mPreviewWidth;
				} else {
					rHeight = screenHeight;
					rWidth = rHeight * mPreviewWidth / mPreviewHeight;
				}
				int x = (screenWidth - rWidth) / 2;
				int y = (screenHeight - rHeight) / 2;
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				} else if (layoutParams instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				} else if (layoutParams instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rWidth, rHeight);
					params.setMargins(x, y, x, y);
					setLayoutParams(params);
				}
			}
			invalidate();
		}
	}

	/**
	 * Needs mCamera already open; mIsPreviewing stays false until startPreview has been reached.
	 */
	private void startCameraPreview(SurfaceTexture surfaceTexture) {
		mIsPreviewing = false;
		setCameraParameter();
		// 1.添加预览数据缓冲区，大小为一帧YUV420SP数据
		// 2.设置预览回调函数，输出实时视频数据
		mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
		mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);
		// 3.竖屏时设置预览显示方向
		int degree = CameraSetting.getDisplayOrientation(CameraSetting.getDisplayRotation(mActivity), mCameraId);
		// The display rotation is applied only for portrait activities; in landscape the frame is
		// shown as the camera delivers it.
		if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(degree);
		}
		// If the texture cannot be attached, the camera is released.
		try {
			mCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException exception) {
			destroyCamera();
		}
		// 4.开始预览
		mCamera.startPreview();
		mIsPreviewing = true;
	}

	// 完成运行的释放
	public void destroyCamera() {
		// A second call does nothing, because mCamera is set to null at the end.
		if (mCamera != null) {
			// 1.去除回调函数
			mCamera.setPreviewCallbackWithBuffer(null);
			// 2.停止预览
			if (mIsPreviewing) {
				mCamera.stopPreview();
				mIsPreviewing = false;
			}
			// 3.释放摄像头
			mCamera.release();
			mCamera = null;
		}
	}

	// 设置摄像头的视频尺寸和对焦模式
	private void setCameraParameter() {
		// Any failure while reading or applying parameters is swallowed, leaving the camera with
		// its previous settings.
		try {
			Camera.Parameters mCameraParameter = mCamera.getParameters();
			mCameraParameter.setPreviewSize(mPreviewWidth, mPreviewHeight);
			// 自动聚焦模式
			if (mIsAutoFocus) {
				setFocusContinuousMode(mCameraParameter);
			}
			//设置相机
			mCamera.setParameters(mCameraParameter);

		} catch (Exception e) {
		}
	}
	//预览
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Opens the current camera id (the no-argument open below API 9) and starts preview; any
		// failure shows a toast instead of propagating.
		try {
			mSurfaceTexture = surface;
			if (android.os.Build.VERSION.SDK_INT < 9) {
				mCamera = Camera.open();
			} else {
				mCamera = Camera.open(mCameraId);
			}
			startCameraPreview(surface);

		} catch (Exception exception) {
			Toast.makeText(mActivity, "调用摄像头失败！", Toast.LENGTH_LONG).show();
			exception.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// 完成运行的释放
		destroyCamera();
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * 完成摄像头实时数据的处理，预览显示和实时发送
	 */
	private Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {

		// Runs for every preview frame; frames are forwarded only while publishing, but the buffer
		// is re-queued in every case so preview keeps receiving frames.
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// 0.获取时间戳 ms
			long timeStamp = System.currentTimeMillis();
			// 1.实时送入C++，进行编码
			if (mIsPublishing) {
				//第一帧数据转换成图片
				if(!CameraNewView.this.isFirstFrameSaved && mCameraCallback!=null)
				{
					//在子线程中保存首帧图片
					MyThread myThread = new MyThread(data);
					myThread.start();
					// Negating sets the flag to true, since this branch only runs while it is
					// false; nothing in this class clears it again, so only one picture is saved
					// per view.
					CameraNewView.this.isFirstFrameSaved=!CameraNewView.this.isFirstFrameSaved;
				}
				//视频数据送入JNI编码，第2个参数：前置摄像头为0，后置为1
				NativeLive.PushVideoData(data,
						mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1, timeStamp);
			}
			// 2.再调用buffer
			mCamera.addCallbackBuffer(data);
		}
	};
	//复制一帧数据后在子线程中保存首帧图片
	class MyThread extends Thread{
		/**
		 * Private copy of one frame, sized to the incoming array.
		 */
		private byte[] out ;
		public MyThread(byte[] data) {
			out = new byte[data.length];
			System.arraycopy(data, 0,out,0,data.length);
		}

		@Override
		public void run() {
			// saveFirstPic starts a further thread, so this one only hands the copy over.
			saveFirstPic(out);
		}
	}

	/**
	 * Only sets the flag read by the preview callback; preview itself keeps running either way.
	 */
	public void startPublish() {
		mIsPublishing = true;
	}

	public void stopPublish() {
		mIsPublishing = false;
	}

	/**
	 * Does nothing below API 9. Flips between back and front ids, releases the current camera and
	 * reopens on the stored surface; switching to the back camera also clears the flash flag. If
	 * reopening fails, the camera stays released.
	 */
	public void changeCamera() {
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return;
		}
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			mFlashLightOn = false;
		}
		try {
			destroyCamera();
			mCamera = Camera.open(mCameraId);
			startCameraPreview(mSurfaceTexture);
		} catch (Exception exception) {
			destroyCamera();
			exception.printStackTrace();
		}
	}

	/**
	 * Flips the flag even when no camera is open and returns the new state; torch mode keeps the
	 * light lit during preview.
	 */
	public boolean changeFlash()
	{
		if(mFlashLightOn)
		{
			mFlashLightOn = false;
			if(mCamera!=null)
			{
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			}
		}
		else
		{
			mFlashLightOn = true;
			if(mCamera!=null)
			{
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
			}
		}
		return mFlashLightOn;
	}

	/**
	 * Continuous-video focus is set only when the camera lists it; otherwise the focus mode is
	 * left unchanged.
	 */
	private void setFocusContinuousMode(Camera.Parameters parameters) {
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return;
		}
		if (CameraSetting.isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
				parameters.getSupportedFocusModes())) {
			//视频连续对焦
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
	}

	/**
	 * fileTemp is resolved on the calling thread; rotation, conversion, encoding and the callback
	 * run on a new thread.
	 */
	private void saveFirstPic(final byte[] data)
	{
		final File fileTemp = FileUtil.getOutputMediaFile(FileUtil.MEDIA_TYPE_IMAGE,FileUtil.getApplicationName(this.mActivity));
		new Thread() {
			@Override
			public void run()
			{
				// Rotating by 90 degrees swaps the dimensions, so the picture is mPreviewHeight
				// wide and mPreviewWidth tall; e.g. a 640x480 frame becomes a 480x640 picture.
				final byte[] yuv = new byte[mPreviewWidth * mPreviewHeight*3/2];
				final int[] rgb = new int[mPreviewWidth * mPreviewHeight*2];

				// 1.旋转NV21格式数据
				yuv420sp_rotate(yuv,data,mPreviewWidth,mPreviewHeight,mCameraId);
				// 2.YUV420sp转RGB数据
				decodeYUV420SPrgb565(rgb,yuv,mPreviewHeight,mPreviewWidth);
				// 3.Rgb数据转图片
				Bitmap croppedBitmap = Bitmap.createBitmap(rgb, mPreviewHeight,mPreviewWidth,
						Bitmap.Config.RGB_565);
				try {
					OutputStream outputStream = new FileOutputStream(fileTemp.getAbsoluteFile());
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//以质量100保存为JPEG
					outputStream.flush();
					outputStream.close();
					// The callback gets the path only after the file is written and closed; on
					// IOException it is not called.
					if(mCameraCallback!=null)
					{
						mCameraCallback.onFirstFrame(fileTemp.getAbsolutePath());
					}
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}.start();
	}

	/**
	 * Touch focus applies only when continuous auto-focus is off, on API 9 and above, and with the
	 * back camera. The tap becomes a 300-unit focus area and a 450-unit metering area, each
	 * weighted 1000, then one autofocus run is triggered.
	 */
	private void focusOnTouch(MotionEvent event) {
		if (mIsAutoFocus) {
			return;
		}
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return;
		}
		if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return;
		}

		Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
		Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (parameters.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(focusRect, 1000));
			parameters.setFocusAreas(focusAreas);
		}

		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(meteringRect, 1000));
			parameters.setMeteringAreas(meteringAreas);
		}
		mCamera.setParameters(parameters);
		//触发一次自动对焦
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
			}
		});
	}

	/**
	 * Maps raw screen coordinates into the camera's -1000..1000 area space; e.g. a tap at x = 540
	 * on a 1080-pixel-wide display gives centerX 0 and, at size 300, left -150 and right 150.
	 * Edges are clamped, so an area at the border shrinks instead of shifting.
	 */
	private Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 300;
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		int centerX = (int) (x / getResolution(mActivity).width * 2000 - 1000);
		int centerY = (int) (y / getResolution(mActivity).height * 2000 - 1000);
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Reads the display metrics on each call; calculateTapArea uses only width and height.
	 */
	private Resolution getResolution(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		float width = outMetrics.widthPixels;
		float height = outMetrics.heightPixels;
		return new Resolution(width, height, density);
	}
	//将NV21数据旋转90度：后置摄像头顺时针，前置摄像头逆时针
	public static void yuv420sp_rotate(byte[] decY, byte[] srcY, int width, int height, int facing) {

		// Any facing other than back takes the other direction. decY needs width*height*3/2 bytes;
		// the output is height pixels wide and width tall, with Y first and the chroma pairs after
		// it at offset wh.
		int wh = width * height;
		if(facing==Camera.CameraInfo.CAMERA_FACING_BACK){//顺时针旋转90度

			// Rotate the Y luma
			int i = 0;
			// Each source column, read from the bottom row up, becomes an output row, turning the
			// image clockwise; e.g. output index 0 is srcY[(height-1)*width], the bottom-left
			// pixel.
			for(int x = 0;x < width;x++) {
				for(int y = 0;y < height;y++) {
					decY[i] = srcY[(height-1-y)*width+x];
					i++;
				}
			}
			// Rotate the U and V color components
			// Y和高宽对换
			for(int x=0;x<width;x+=2) {
				for(int y = 0;y < (height>>1);y++) {
					int top=wh+x+(height/2-1-y)*width;
					decY[i] = srcY[top];
					i++;
					decY[i] = srcY[top+1];
					i++;
				}
			}
		}else{//逆时针旋转90度

			// Rotate the Y luma
			int i = 0;
			// Reading each row from the right edge inward turns the image the other way; output
			// index 0 is srcY[width-1], the top-right pixel.
			for(int x=0;x<width;x++) {
				for(int y = 0;y<height;y++){
					int right=(y+1)*width-x-1;
					decY[i] = srcY[right];
					i++;
				}
			}
			// Rotate the U and V color components
			//Y和高宽对换
			for(int x=0;x<width;x+=2){
				for(int y=0;y<(height>>1);y++){
					// right points just past pair x counted from the row's right end, so right-2
					// and right-1 are that pair's two bytes.
					int right=wh+(y+1)*width-x;
					decY[i] = srcY[right-2];
					i++;
					decY[i] = srcY[right-1];
					i++;
				}
			}
		}
	}
	/**
	 * Converts a frame of width x height (Y plane, then interleaved pairs read as V then U) into
	 * one opaque ARGB int per pixel; rgba needs at least width*height entries.
	 */
	public static void decodeYUV420SPrgb565(int[] rgba, byte[] yuv420sp, int width, int height) {

		final int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {

			// Each chroma row serves two luma rows, hence j >> 1; uvp restarts at that row's start
			// for every luma row.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0; // y是亮度信号的分量，u、v是色度信号的分量
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0) y = 0;
				// A new chroma pair is read only on even columns, so two neighbouring pixels share
				// one pair.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				int y1192 = y * 1192;

				int r = y1192 + v * 1634;
				int g = y1192 - v * 833 - u * 400;
				int b = y1192 + u * 2066;

				// Channels are clamped to 0..262143, an 18-bit range; the shifts below keep the
				// top 8 bits of each, e.g. r = 262143 gives (r << 6) & 0xff0000 = 0xff0000.
				if (r < 0) r = 0; else if (r > 262143) r = 262143;
				if (g < 0) g = 0; else if (g > 262143) g = 262143;
				if (b < 0) b = 0; else if (b > 262143) b = 262143;
				//合成不透明的ARGB像素
				rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}
	class Resolution {
		public Resolution(float width, float height, float density) {
			this.width = width;
			this.height = height;
			this.density = density;
		}

		public float width;
		public float height;
		public float density;
	}

	/**
	 * Limits x to min..max inclusive; e.g. clamp(1150, -1000, 1000) is 1000.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * The owner implements this to learn where the first published frame was saved; it is called
	 * on a background thread.
	 */
	public interface CameraCallback {
		/**
		 * @Desc 首帧图片回调
		 */
		void onFirstFrame(String path);

	}
}
