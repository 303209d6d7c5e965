/*
 * Gives the Umeng social library's Weibo share callback screen a class in the app package.
 */
package com.prirara.application.lazytask;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{

}
