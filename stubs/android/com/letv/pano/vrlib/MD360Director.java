/*
 * Stand-in for the outside VR library's panorama director (com.letv.pano.vrlib), which no registry
 * serves: only what MD360DirectorFactory calls (builder, setEyeX, setLookX, build) and the values a
 * built director holds. It renders nothing.
 */
package com.letv.pano.vrlib;

public class MD360Director {
	private final float eyeX;
	private final float lookX;

	private MD360Director(Builder builder) {
		eyeX = builder.eyeX;
		lookX = builder.lookX;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** The camera's (eye's) x position. */
	public float getEyeX() {
		return eyeX;
	}

	/** The x of the point the camera looks at. */
	public float getLookX() {
		return lookX;
	}

	public static class Builder {
		private float eyeX;
		private float lookX;

		public Builder setEyeX(float eyeX) {
			this.eyeX = eyeX;
			return this;
		}

		public Builder setLookX(float lookX) {
			this.lookX = lookX;
			return this;
		}

		public MD360Director build() {
			return new MD360Director(this);
		}
	}
}
