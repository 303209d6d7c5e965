/*
 * Lets the user crop the image stored at CropImagePath.UPLOAD_IMAGE_PATH to the width and height
 * passed in the intent, which default to 300 by 300. The decoded bitmap is held in mBitmap and
 * freed on save, cancel or destroy. Save writes the cropped image as a quality-100 JPEG under
 * external storage and returns its path as the "cropImagePath" extra with RESULT_OK. Cancel
 * returns RESULT_CANCELED.
 */
package com.prirara.application.lazytask.ui.photoCrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.util.FileUtils;

/**
 * 裁剪图片Activity
 */
public class CropImageActivity extends Activity {
	private int mWidth = 300; // 默认宽度
	private int mHeight = 300; // 默认高度
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent() != null) {/** 如果Intent包含参数，则获取 */
			if (getIntent().hasExtra("width")) {
				mWidth = getIntent().getIntExtra("width", 300);
			}
			if (getIntent().hasExtra("height")) {
				mHeight = getIntent().getIntExtra("height", 300);
			}
		}
		cropImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling here also covers leaving by Back, which passes through neither button handler.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

	/**
	 * Any earlier bitmap is recycled before decoding, so two full-size images are not held at
	 * once.
	 */
	private void cropImage() {
		setContentView(R.layout.crop_image_layout);
		final CropImageView mCropImage = (CropImageView) findViewById(R.id.cropImg);
		if (mBitmap != null) { /** 释放Bitmap */
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		try { /** 解析Bitmap */
			mBitmap = BitmapFactory
					.decodeFile(CropImagePath.UPLOAD_IMAGE_PATH);
		} catch (OutOfMemoryError e) {
			Toast.makeText(this, "内存不足，暂时无法截图!", Toast.LENGTH_SHORT).show();
		}
		Drawable drawable = new BitmapDrawable(mBitmap);
		mCropImage.setDrawable(drawable, mWidth, mHeight);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is written off the UI thread. The result is set and finish() is called
				// only after the write returns.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.writeImage(mCropImage.getCropImage(), Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" +
								"lazytask/image/crop_image.jpeg", 100);/** 存储截取Bitmap */
						Intent mIntent = new Intent();
						mIntent.putExtra("cropImagePath", Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" +
								"lazytask/image/crop_image.jpeg");/** 返回截图路径 */
						setResult(Activity.RESULT_OK,mIntent);
						if (mBitmap != null) { /** 释放Bitmap */
							mBitmap.recycle();
							mBitmap = null;
						}
						System.gc();
						finish();
					}
				}).start();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				if (mBitmap != null) { /** 释放Bitmap */
					mBitmap.recycle();
					mBitmap = null;
				}
				System.gc();
				finish();

			}
		});
	}

}
