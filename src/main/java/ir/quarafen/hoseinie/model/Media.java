package ir.quarafen.hoseinie.model;

import java.io.Serializable;

/**
 * A track's media file: its link and its type. Serializable because ContentItem holds one.
 */
public class Media implements Serializable {
    /**
     * Both fields are serializable, so a ContentItem put in an Intent extra carries its Media
     * along.
     */
    private String link;
    private int type;

    public Media(String link, int type) {
        this.link = link;
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
