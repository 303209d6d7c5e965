/*
 * Lets the user pick a new avatar from the gallery or the camera and then crop it. Both paths end
 * with the image at CropImagePath.UPLOAD_IMAGE_PATH: the camera writes there directly, and a
 * gallery pick is copied there by copyToUploadPath(). onActivityResult chains the steps by request
 * code. Once the file is in place it starts CropImageActivity with no extras, and it passes the
 * crop result intent back unchanged.
 */
package com.prirara.application.lazytask.ui.photoCrop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像：从相册选取或拍照，图片放到CropImagePath.UPLOAD_IMAGE_PATH，
 * 交给CropImageActivity裁剪，裁剪结果(cropImagePath)原样返回给调用者
 */
public class CropImageMainAvtivity extends BaseActivity {
	/**
	 * These request codes let onActivityResult tell the three returning activities apart.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2;// 相册
	private static final int PHOTO_CROP = 3;// 裁剪
	private static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SPUtils.getBoolean(this, "setting", "readType")) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppThemeLight);
		}
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_crop_image_main, null);
		setContentView(view);
		((TextView) findViewById(R.id.txt_title)).setText("更换头像");
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.crop_main_gallery).setOnClickListener(this);
		findViewById(R.id.crop_main_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.crop_main_gallery:
			getImageFromAlbum();
			break;
		case R.id.crop_main_camera:
			getImageFromCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照，照片直接存到UPLOAD_IMAGE_PATH
	 */
	private void getImageFromCamera() {
		// 判断SD卡是否被挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(CropImagePath.UPLOAD_IMAGE_PATH);
			// Creates the lazytask/image directory on first use, so the output file has a parent
			// folder.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the photo lands in the upload file, so the result intent is
			// not used when the camera returns.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, PHOTO_GRAPH);
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 把相册里选中的图片复制到UPLOAD_IMAGE_PATH
	 */
	private boolean copyToUploadPath(Uri uri) {
		File file = new File(CropImagePath.UPLOAD_IMAGE_PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every cancelled or failed step ends here, including a cancelled crop, which leaves this
		// chooser open with no result set.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_GRAPH: // 拍照返回
			startActivityForResult(new Intent(this, CropImageActivity.class), PHOTO_CROP);
			break;
		case PHOTO_ZOOM: // 相册返回
			// A pick with no data URI is ignored silently. Only a failed copy shows a message.
			if (data != null && data.getData() != null) {
				if (copyToUploadPath(data.getData())) {
					startActivityForResult(new Intent(this, CropImageActivity.class), PHOTO_CROP);
				} else {
					Toast.makeText(this, "读取图片失败!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case PHOTO_CROP: // 裁剪完成，把cropImagePath交给调用者
			// Forwarding data itself keeps whatever extras CropImageActivity put in it.
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
