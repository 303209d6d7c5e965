/*
 * Mutable settings for an image crop request, with every field given a default by the constructor:
 * a square 1:1 aspect, 300 by 300 output, JPEG format, face detection off, and post-crop
 * compression off but preset to 640 by 854 at quality 90. Callers change the public fields
 * directly after construction, and the constructor's last step obtains uri through refreshUri.
 */
package com.prirara.application.lazytask.util.photoCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {
    public final static String CROP_TYPE = "image/*";
    /**
     * Enum name of the JPEG format, so the string "JPEG".
     */
    public final static String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public final static int DEFAULT_COMPRESS_WIDTH = 640;
    public final static int DEFAULT_COMPRESS_HEIGHT = 854;
    public final static int DEFAULT_COMPRESS_QUALITY = 90;
    public final static int DEFAULT_ASPECT = 1;
    public final static int DEFAULT_OUTPUT = 300;
    public Context context;
    public Uri uri;
    public String type;
    public String outputFormat;
    /**
     * Held as the text "true" rather than as a boolean.
     */
    public String crop;
    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean rotateToCorrectDirection;
    public boolean compress;
    
    // 压缩宽度
    public int compressWidth;
    // 压缩高度
    public int compressHeight;
    // 压缩质量
    public int compressQuality;
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;

    public CropParams(Context context) {
        this.context = context;

        type = CROP_TYPE;

        // 输出文件是jpg还是png
        outputFormat = OUTPUT_FORMAT;

        // 是否裁切
        crop = "true";

        // 缩放
        scale = true;

        // 返回的数据是不是bitmap true为是
        returnData = false;

        // 关闭人脸检测
        noFaceDetection = true;

        // 缩放
        scaleUpIfNeeded = true;

        // 使用裁剪需要的参数
        enable = true;

        // 是否需要旋转到正确方向
        rotateToCorrectDirection = false;

        // 是否需要裁切完成后的压缩
        compress = false;
        // 压缩质量  初始默认90（1-100）
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        // 压缩的宽度  根据情况自定义
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        // 压缩的高度  根据情况自定义
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        // Equal aspectX and aspectY give a square crop, scaled to the 300 by 300 output size.
        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;
        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;

        refreshUri();
    }

    /**
     * Overwrites uri with whatever CropHelper.generateUri() returns; it can be called again on an
     * existing instance to take a new value.
     */
    public void refreshUri() {
        uri = CropHelper.generateUri();
    }
}
