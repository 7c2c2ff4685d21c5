/*
 * Holds one wallpaper URL, taken from the constructor's second argument.
 */
package ir.quarafen.hoseinie.model;

public class WallpaperItem {

    private String url;
    public WallpaperItem(int id, String parent) {
        this.url = parent;
    }

    public String getUrl() {
        return url;
    }
}
