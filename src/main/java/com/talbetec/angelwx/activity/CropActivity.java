/*
 * Shows the picture at the path extra and, on confirm, cuts the largest centred region with the
 * requested aspect ratio. The JPEG is written back over the same file. On success RESULT_OK
 * carries the path back; cancel, a failed read or a failed save finish without setting a result.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.util.BitmapHolder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 裁剪图片：显示path的图片，确定后从中间裁出宽高比为width:height的一块（设置页传10和10，即正方形），
 * 写回path并把path交回
 */
public class CropActivity extends KJActivity {
	@BindView(id = R.id.crop_image)
	ImageView crop_image;
	@BindView(id = R.id.crop_ok, click = true)
	Button crop_ok;
	@BindView(id = R.id.crop_cancel, click = true)
	Button crop_cancel;

	private String path;
	private Bitmap bitmap;

	@Override
	public void setRootView() {
		setContentView(R.layout.crop);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		path = getIntent().getStringExtra("path");
		// Loaded once here; the crop below works on this bitmap, not on the file again.
		bitmap = BitmapHolder.getSmallBitmap(path);
		crop_image.setImageBitmap(bitmap);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.crop_ok:
			// A picture that could not be decoded ends the screen instead of cropping.
			if (bitmap == null) {
				ViewInject.toast("图片读取失败");
				finish();
				return;
			}
			try {
				// Missing width or height extras default to 1, i.e. a square crop.
				crop(getIntent().getIntExtra("width", 1), getIntent().getIntExtra("height", 1));
				// Set only when crop returned normally, so a failed save leaves the caller with
				// the default cancelled result.
				setResult(RESULT_OK, new Intent().putExtra("path", path));
			} catch (IOException e) {
				ViewInject.toast("图片保存失败");
			}
			finish();
			break;
		case R.id.crop_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/** 从图片中间裁出最大的width:height一块，写回path */
	private void crop(int width, int height) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Compares the two aspect ratios by cross-multiplying in long, avoiding overflow and
		// fractions. A 400x300 bitmap at 10:10 gives 4000 > 3000, so w becomes 300*10/10 = 300.
		if ((long) w * height > (long) h * width) {
			w = (int) ((long) h * width / height);
		} else {
			h = (int) ((long) w * height / width);
		}
		// Offsets centre the region: for 300x300 out of 400x300 they are (50, 0).
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Quality 90 JPEG, written over the original file at path.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
