// Stand-in for the share SDK (com.umeng.socialize): the activity the Weibo client calls back; sharing here goes through Android's chooser, so nothing calls back.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
