package ir.quarafen.hoseinie.model;

/**
 * The archive a header banner opens: its id, year, title and image link.
 */
public class Archive {
    private int id;
    private String year;
    private String title;
    private String imageUrl;

    /**
     * Fields are set only here; the class has no setters.
     */
    public Archive(int id, String year, String title, String imageUrl) {
        this.id = id;
        this.year = year;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
