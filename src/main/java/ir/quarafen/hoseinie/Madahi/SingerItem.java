/*
 * Singer entry with a display name and the text sent to the search endpoint; its id, from
 * BaseItem, serves as the row's view type.
 */
package ir.quarafen.hoseinie.Madahi;

public class SingerItem extends BaseItem {

    private String name;
    private String searchText;

    public SingerItem(int id, String name, String searchText, Integer tracks){
        super(id);
        this.name = name;
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getName() {
        return name;
    }
}
