package ir.quarafen.hoseinie.Madahi;

public class SingerItem extends BaseItem {

    private String name;
    private String imageLink;

    /**
     * The tracks argument is accepted but not stored, so no track count is kept on the item.
     */
    public SingerItem(int id, String name, String imageLink, Integer tracks){
        super(id);
        this.name = name;
        this.imageLink = imageLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getName() {
        return name;
    }
}
