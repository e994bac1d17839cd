package garmevo.infogeonlib.Activity;

/**
 * One drawer row: its title, its icon and the icon shown while it is the selected row.
 */
public class NavigationDrawerItem {

    private final String title;
    private final int iconRes;
    private final int selectedIconRes;

    public NavigationDrawerItem(String title, int iconRes, int selectedIconRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }
}
