/*
 * Serializable record for one piece of content. The constructor sets every field except progress
 * and index, which are mutable and stay 0 until their setters run. It links to a Topic, Media,
 * Category and Passage, and toString renders the whole object graph as JSON through Gson.
 */
package ir.quarafen.hoseinie.model;

import java.io.Serializable;

public class ContentItem implements Serializable {
    private int id;
    private int duration;
    private String title;
    private String description;
    private String year;
    private Topic type;
    private Media media;
    private Category event;
    private String url;
    private Passage singer;
    /**
     * Mutable, unlike the constructor-set fields; 0 until setProgress is called.
     */
    private int progress;
    private int index;

    /**
     * The url parameter comes sixth in the list, after year and before type.
     */
    public ContentItem(int id, int duration, String title, String description, String year, String url, Topic type, Media media, Category event, Passage singer) {
        this.id = id;
        this.duration = duration;
        this.title = title;
        this.description = description;
        this.year = year;
        this.type = type;
        this.media = media;
        this.event = event;
        this.singer = singer;
        this.url = url;
    }

    public Category getEvent() {
        return event;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Passage getSinger() {
        return singer;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public Media getMedia() {
        return media;
    }

    public Topic getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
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

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serializes fields by reflection, nested objects
        // included; Gson's defaults leave out null fields.
        return new com.google.gson.GsonBuilder().create().toJson(this, ContentItem.class);
    }
}
