/*
 * Serializable holder for a named playlist: a list of content items and a current position. The
 * position is not checked against the list size. setItems stores the given list as is, replacing
 * the default empty list.
 */
package ir.quarafen.hoseinie.MediaPlayer;

import ir.quarafen.hoseinie.model.ContentItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable {
    private String name;
    private List<ContentItem> items = new ArrayList<>();
    /**
     * Index of the current item in items. Nothing here keeps it within range.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}
