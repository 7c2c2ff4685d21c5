package ir.quarafen.hoseinie.model;

import java.io.Serializable;

/**
 * Serializable because ContentItem holds one as its type.
 */
public class Topic implements Serializable {

    private int id;
    private String label;

    public Topic(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
