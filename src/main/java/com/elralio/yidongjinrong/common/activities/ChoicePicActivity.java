/*
 * Screen with no layout of its own that starts either the camera or the gallery and turns the
 * result into a bitmap. When need_zoom is set, the bitmap is cropped to a square of ZOOM_SIZE
 * pixels. The image is saved to a .jpg file in the cache directory and its path is returned. Any
 * missing or failed step returns RESULT_CANCELED, and every path through onActivityResult finishes
 * the screen.
 */
package com.elralio.yidongjinrong.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.MyToast;

import java.io.File;
import java.io.InputStream;

/**
 * 选择图片：拍照(from_camra=true)或从相册选取，need_zoom 时裁剪成正方形，
 * 图片保存成文件后以 pic_path 返回给调用者。
 */
public class ChoicePicActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int ZOOM_SIZE = 300;

	private boolean needZoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needZoom = getIntent().getBooleanExtra("need_zoom", false);
		// After the screen is recreated, the picker was already started; starting it again would
		// open a second picker.
		if (savedInstanceState != null) {
			return;
		}
		if (getIntent().getBooleanExtra("from_camra", false)) {
			// No output file is given, so the camera returns only its small thumbnail in the
			// "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
				bitmap = decode(data.getData());
			}
		}
		// Covers a cancelled picker, a result with no intent and an image that could not be
		// decoded.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (needZoom) {
			bitmap = zoom(bitmap);
		}
		try {
			// A file name stamped with the time keeps earlier pictures from being overwritten.
			File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
			AppUtils.saveBitmapToFile(bitmap, file.getPath());
			setResult(RESULT_OK, new Intent().putExtra("pic_path", file.getPath()));
		} catch (Exception e) {
			MyToast.showToast(this, "图片保存失败");
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** 读取相册图片 */
	private Bitmap decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 裁剪：取中间的正方形并缩放到 ZOOM_SIZE */
	private Bitmap zoom(Bitmap bitmap) {
		// A 400×300 image gives side 300 and a crop that starts at x = 50, y = 0; the crop is then
		// scaled to ZOOM_SIZE on each side with filtering.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, ZOOM_SIZE, ZOOM_SIZE, true);
	}
}
