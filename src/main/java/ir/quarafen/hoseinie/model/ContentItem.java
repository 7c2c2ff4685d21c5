package ir.quarafen.hoseinie.model;

import java.io.Serializable;

/**
 * Serializable, so every referenced model (Topic, Media, Category, Passage) must be serializable
 * too.
 */
public class ContentItem implements Serializable {
    private int count;
    private int duration;
    private String title;
    private String description;
    private String thumbnail;
    private Topic author;
    private Media category;
    private Category image;
    private String url;
    private Passage detail;
    private int progress;
    private int index;

    /**
     * progress and index are left out of the constructor, so they start at 0 until their setters
     * run.
     */
    public ContentItem(int count, int duration, String title, String description, String thumbnail, String url, Topic author, Media category, Category image, Passage detail) {
        this.count = count;
        this.duration = duration;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.author = author;
        this.category = category;
        this.image = image;
        this.detail = detail;
        this.url = url;
    }

    public Category getImage() {
        return image;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Passage getDetail() {
        return detail;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public Media getCategory() {
        return category;
    }

    public Topic getAuthor() {
        return author;
    }

    public int getProgress() {
        return progress;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        // Serializes the whole object, nested models included, through a library serializer.
        return new com.google.gson.GsonBuilder().create().toJson(this, ContentItem.class);
    }
}
