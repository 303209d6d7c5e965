/*
 * Callbacks for a photo crop: the handler supplies the CropParams, then receives the cropped or
 * compressed Uri, a cancel, a failure message, or a result Intent with its request code.
 */
package com.prirara.application.lazytask.util.photoCropper;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
    CropParams getCropParams();

    void onPhotoCropped(Uri uri);
    
    /**
     * 裁切完成后的 压缩图片
     */
    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);
}
