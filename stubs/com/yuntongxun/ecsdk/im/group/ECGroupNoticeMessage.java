// Stand-in for the IM SDK (com.yuntongxun.ecsdk): group notice; the stand-in has no groups and never sends one.
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcelable;

public abstract class ECGroupNoticeMessage implements Parcelable {
}
