/*
 * Stand-in for android-gif-drawable (an AAR with a native decoder, not usable here): a plain
 * ImageView, also usable as a layout view.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
