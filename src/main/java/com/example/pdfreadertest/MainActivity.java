/*
 * Downloads the PDF named by the "pdfurl" extra into the cache, then renders every page as a
 * full-width bitmap in a vertical layout. The download callback calls show, which fills pdf_pages
 * and puts the page count or an error in pdf_info. The back button finishes the activity.
 */
package com.example.pdfreadertest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;

import java.io.File;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * PDF阅读：下载参数pdfurl指向的文档，逐页显示
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private TextView pdfInfo;
	private LinearLayout pdfPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_reader);
		pdfInfo = (TextView) findViewById(R.id.pdf_info);
		pdfPages = (LinearLayout) findViewById(R.id.pdf_pages);
		findViewById(R.id.fanhui).setOnClickListener(this);
		String url = getIntent().getExtras().getString("pdfurl");
		// The cache file is named after the URL's last path segment, so two URLs ending in the
		// same name share one file.
		File file = new File(getCacheDir(), "pdf/" + Uri.parse(url).getLastPathSegment());
		new KJHttp(new HttpConfig()).download(file.getPath(), url, new HttpCallBack() {
			@Override
			public void onSuccess(String path) {
				show(new File(path));
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				pdfInfo.setText("文档加载失败");
			}
		});
	}

	/** 把文档的每一页画成图片 */
	private void show(File file) {
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Height keeps the page's aspect ratio: a 612x792 page on a 1080 px wide screen
				// gives 1080*792/612 = 1397 px with integer division.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// Rendering leaves unpainted areas transparent, so the bitmap is filled with white
				// first.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// Closed before the next openPage, because PdfRenderer allows only one open page
				// at a time.
				page.close();
				ImageView image = new ImageView(this);
				image.setImageBitmap(bitmap);
				pdfPages.addView(image);
			}
			pdfInfo.setText("共" + renderer.getPageCount() + "页");
			renderer.close();
		} catch (Exception e) {
			e.printStackTrace();
			pdfInfo.setText("文档无法打开");
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
