/*
 * Serializable text entry with an id, title, subtitle and body; ContentItem holds one as its
 * singer. The name and label arguments become title and subtitle.
 */
package ir.quarafen.hoseinie.model;

import java.io.Serializable;

public class Passage implements Serializable {
    private int id;
    private String title;
    private String subtitle;
    private String body;

    public Passage(int id, String name, String label, String body) {
        this.id = id;
        this.title = name;
        this.subtitle = label;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
