/*
 * Stand-in for PlayView, the native library's OpenGL renderer that draws YUV frames on a
 * GLSurfaceView, which can't be had here. It keeps the frame size it is given, the count of
 * frames and the last frame, and draws nothing.
 */
package com.dortarix.vinnylive;

import android.opengl.GLSurfaceView;

public class PlayView {
	public final GLSurfaceView view;
	public int width;
	public int height;
	public int frames;
	public byte[] lastFrame;

	public PlayView(GLSurfaceView view) {
		this.view = view;
	}

	public void init(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Ready once it knows the frame size. */
	public boolean isReady() {
		return width > 0 && height > 0;
	}

	public void UpdateScreenAll(byte[] data) {
		frames++;
		lastFrame = data.clone();
	}
}
