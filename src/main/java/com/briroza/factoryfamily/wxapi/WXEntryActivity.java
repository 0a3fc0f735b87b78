package com.briroza.factoryfamily.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信handler类
 */
public class WXEntryActivity extends WXCallbackActivity {
}
