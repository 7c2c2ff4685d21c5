package ir.quarafen.hoseinie;

/**
 * Told the position of a chosen item, or the number of the next page a list asks for.
 */
public interface ItemSelectListener {
    /**
     * For a chosen item this is a list index; for paging it is a page number.
     */
    void onItemSelected(int position);
}
