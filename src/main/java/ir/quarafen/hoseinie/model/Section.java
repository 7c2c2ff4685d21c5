/*
 * Wraps an Archive with an int flag; isEnabled is true only when the flag is exactly 1, so 0 or 2
 * give false.
 */
package ir.quarafen.hoseinie.model;

public class Section {
    private Archive section;
    private int enabled;

    public Section(int id, String parent, String label, Archive section, int enabled) {
        this.section = section;
        this.enabled = enabled;
    }

    public Archive getSection() {
        return section;
    }

    public boolean isEnabled() {
        return this.enabled == 1;
    }
}
