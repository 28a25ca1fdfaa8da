/*
 * Stand-in for the Weex SDK (a renderer, not served): the frame a page is rendered into.
 */
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {

    public RenderContainer(Context context) {
        super(context);
    }
}
