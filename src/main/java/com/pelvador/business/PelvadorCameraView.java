/*
 * Extends CameraNewView with three pass-through constructors and read access to the inherited
 * preview width, height and activity fields. It also overrides the surface-destroyed callback so
 * that it defers to the parent only while a preview is running.
 */
package com.pelvador.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.dortarix.vinnylive.CameraNewView;

public class PelvadorCameraView extends CameraNewView {
    public PelvadorCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(  context, attrs,   defStyleAttr);
    }

    public PelvadorCameraView(Context context, AttributeSet attrs) {
        super(  context,   attrs);
    }

    public PelvadorCameraView(Context context) {
        super(  context);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With no preview running, the parent's handling is skipped entirely and false is returned
        // straight away.
        if(mIsPreviewing)
            return super.onSurfaceTextureDestroyed(surface);
        else
            return false;
    }

    public int getPreviewWidth()
    {
        return mPreviewWidth;
    }
    public int getPreviewHeight()
    {
        return mPreviewHeight;
    }
    public Activity getActivity()
    {
        return mActivity;
    }
}
