/*
 * Binds the SDK's WeChat event handling to the app's own package.
 */
package com.zalriria.xueyu3.fight.sy4399.wxapi;

import com.ssjjsy.sdk.wxapi.WXEventHandlerActivity;

public class WXEntryActivity extends WXEventHandlerActivity {

}
