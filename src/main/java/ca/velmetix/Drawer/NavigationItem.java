/*
 * Holds a drawer entry's title and icon resource id; the one-argument constructor stores 0 to mark
 * an entry with no icon.
 */
package ca.velmetix.Drawer;

class NavigationItem {
    private String title;
    private int iconRes;

    NavigationItem(String title) {
        this.title = title;
        this.iconRes = 0;
    }

    NavigationItem(String title, int icon) {
        this.title = title;
        this.iconRes = icon;
    }

    int getIconRes() {
        return iconRes;
    }

    String getTitle() {
        return title;
    }
}
