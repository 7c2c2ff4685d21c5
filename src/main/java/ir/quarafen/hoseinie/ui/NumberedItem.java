/*
 * An immutable pair of a display number and its text, shown by ItemAdapter as one row; the
 * constructor takes the number first.
 */
package ir.quarafen.hoseinie.ui;

public class NumberedItem {

    private String text;
    private int number;

    public NumberedItem(int number, String text){

        this.text = text;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }
}
