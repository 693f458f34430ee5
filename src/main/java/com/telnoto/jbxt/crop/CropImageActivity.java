/*
 * Decodes the picture named by the intent data's path, shows it in CropImageView with a crop
 * frame, and on Done cuts the framed pixels and writes them to the output Uri. A decode failure, a
 * write error and Cancel all end with RESULT_CANCELED. Only a successful write returns RESULT_OK
 * with the output Uri attached.
 */
package com.telnoto.jbxt.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.telnoto.jbxt.R;
import com.telnoto.jbxt.util.UIHelper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪界面：在图片上移动、缩放裁剪框，完成时把框内部分以 JPEG 写入输出 Uri
 */
public class CropImageActivity extends Activity {
	private CropImageView imageView;
	private Bitmap source;
	private Uri output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop__activity_crop);
		imageView = (CropImageView) findViewById(R.id.crop_image);
		output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the Uri's path is read, so the source must be a file Uri; null means the file is
		// missing or could not be decoded.
		source = UIHelper.getLoacalBitmap(getIntent().getData().getPath());
		if (source == null) {
			UIHelper.showToastShort(this, getString(R.string.crop__pick_error));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The square extra defaults to false, which gives a free frame when setCropType was never
		// called.
		imageView.setCropBitmap(source, getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	private void saveCrop() {
		// getCropRect is already clipped to the bitmap, so this rectangle lies inside source.
		Rect r = imageView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
		try {
			OutputStream out = getContentResolver().openOutputStream(output);
			// The output is always JPEG at quality 90, whatever the source format was.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			UIHelper.showToastShort(this, getString(R.string.crop__pick_error));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		finish();
	}
}
