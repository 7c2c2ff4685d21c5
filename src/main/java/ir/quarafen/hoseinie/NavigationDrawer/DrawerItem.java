/*
 * Plain holder for one drawer entry's title.
 */
package ir.quarafen.hoseinie.NavigationDrawer;

public class DrawerItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
