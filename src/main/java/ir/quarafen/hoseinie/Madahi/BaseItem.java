/*
 * List entry holding only an integer id, which ItemAdapter uses as the view type.
 */
package ir.quarafen.hoseinie.Madahi;

public class BaseItem {

    private int id;

    public BaseItem(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

}
