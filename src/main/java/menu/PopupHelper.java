/*
 * Wraps the content view in a PopupWindow sized to wrap its content, and shows it below whatever
 * the public anchor field holds when show is called.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a content view in a PopupWindow dropped down from an anchor.
 */
public class PopupHelper {
    public View anchor;
    private final PopupWindow window;

    public PopupHelper(View content, View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Drops the popup down from the anchor, offset by x and y only when useOffsets. A
     * PopupWindow has no title, so showTitle changes nothing.
     */
    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        // When useOffsets is false, x and y are dropped and showAsDropDown uses its default offset
        // of zero on both axes.
        if (useOffsets) {
            window.showAsDropDown(anchor, x, y);
        } else {
            window.showAsDropDown(anchor);
        }
    }
}
