package ir.quarafen.hoseinie.model;

public class TextPair {

    String second;
    String first;
    /**
     * id is dropped; label becomes second and name becomes first.
     */
    public TextPair(int id, String label, String name) {
        this.second = label;
        this.first = name;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
