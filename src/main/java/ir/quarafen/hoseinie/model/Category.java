/*
 * Serializable id and name pair; ContentItem holds one as its event and serializes it along with
 * itself.
 */
package ir.quarafen.hoseinie.model;

import java.io.Serializable;

public class Category implements Serializable {
    private int id;
    private String name;
    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
