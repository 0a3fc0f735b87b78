package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the umeng social SDK (not the real SDK): the Activity WeChat calls back into;
 * here a plain Activity, as no WeChat client talks to it.
 */
public class WXCallbackActivity extends Activity {
}
