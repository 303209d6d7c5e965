// Stand-in for the IM SDK (com.yuntongxun.ecsdk): common type of the message bodies.
package com.yuntongxun.ecsdk;

import java.io.Serializable;

public abstract class ECMessageBody implements Serializable {
}
