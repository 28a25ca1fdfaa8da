package com.aldatra.weex.module;

import com.taobao.weex.common.WXModule;

/**
 * Base of the app's navigator module (AppNavigatorModule), which brings its own JS methods.
 */
public class JyWxNavigatorModule extends WXModule {
}
