package menu;

/**
 * Holds a menu and the callback told of its changes.
 */
public class MenuModel {
    public MenuCallback callback;
}
