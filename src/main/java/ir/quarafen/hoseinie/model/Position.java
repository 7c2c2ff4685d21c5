/*
 * Mutable pair of integer coordinates x and y, read and changed through plain getters and setters.
 */
package ir.quarafen.hoseinie.model;

public class Position {
    int x;
    int y;
    public Position(int x, int y, int z) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void adjust(int value) {
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }
}
