/*
 * Holds a label and a hint string, both set once in the constructor and read through getters.
 */
package ir.quarafen.hoseinie.model;

public class TextPair {

    String label;
    String hint;
    /**
     * id is dropped.
     */
    public TextPair(int id, String label, String hint) {
        this.label = label;
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }
}
