/*
 * A plain holder of public fields, all null until assigned, with no behavior of its own.
 */
package widget;

import android.view.View;

import menu.MenuModel;

/**
 * Holds a menu, its view, its overflow popup and the open waiting to run.
 */
public class OverflowPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowMenuPopup overflowPopup;
    public Runnable pendingOpen;
}
