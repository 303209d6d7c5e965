package com.prirara.application.lazytask.ui.photoCrop;

import android.os.Environment;

/**
 * 裁剪用到的文件路径
 */
public class CropImagePath {
	/** 待裁剪的原图，选图或拍照后存到这里，CropImageActivity 从这里读取 */
	public static final String UPLOAD_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/lazytask/image/upload_image.jpeg";
}
