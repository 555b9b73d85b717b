/*
 * Adds nothing to PopupHelper; content and anchor go straight to its constructor.
 */
package widget;

import android.view.View;

import menu.PopupHelper;

/**
 * Shows the overflow menu's popup.
 */
public class OverflowMenuPopup extends PopupHelper {
    public OverflowMenuPopup(View content, View anchor) {
        super(content, anchor);
    }
}
