package unnamed;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.abc.luzmoto.MainActivity;

/**
 * Once the bottom bar is laid out, gives its three auto-sized labels the smallest size among them,
 * then removes itself.
 */
public class BottomBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainActivity activity;

    public BottomBarLayoutListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onGlobalLayout() {

        TextView[] labels = activity.bottomLabels;
        // Removed first, because setting the sizes below causes another layout that would call
        // this again.
        labels[labels.length - 1].getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // getTextSize is in pixels, which matches COMPLEX_UNIT_PX below.
        float size = Float.MAX_VALUE;
        for (TextView label : labels) size = Math.min(size, label.getTextSize());

        // Auto-size is turned off first, or it would override the fixed size
        for (TextView label : labels) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
