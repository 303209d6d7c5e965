// Stand-in for the IM SDK (com.yuntongxun.ecsdk): multi-device message notice; the stand-in never sends one.
package com.yuntongxun.ecsdk.im;

import android.os.Parcelable;

public abstract class ECMessageNotify implements Parcelable {
}
