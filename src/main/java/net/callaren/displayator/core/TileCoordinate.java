/*
 * Holds a tile's grid column, row and level as public ints and converts them to and from the text
 * form "x_y_z", which the String constructor parses back.
 */
package net.callaren.displayator.core;

/**
 * simple class to store coordinates easily and send them in a String
 *
 *
 *
 */
public class TileCoordinate {
    public int x = 0;
    public int y = 0;
    public int z = 0;

    public TileCoordinate() {

    }

    public TileCoordinate(String s) {
        int[] vals = TileCoordinate.getCoordinatesFromString(s);
        this.x = vals[0];
        this.y = vals[1];
        this.z = vals[2];
    }

    public TileCoordinate(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String toString() {
        return new StringBuffer(String.valueOf(x)).append("_").append(y).append("_").append(z).toString();
    }

    public static String getStringForCordinates(int x,int y, int z) {
        return new StringBuffer(String.valueOf(x)).append("_").append(y).append("_").append(z).toString();
    }

    /**
     * Splits at the first two underscores: "3_4_0" gives end 1 and x 3, then start 2 and end 3 and
     * y 4, then z 0 from the rest. With fewer than two underscores, indexOf returns -1 and
     * substring throws; a non-numeric part makes the Integer constructor throw.
     */
    public static int[] getCoordinatesFromString(String string) {
        int start = 0;
        int end = string.indexOf('_');
        Integer tmp = new Integer(string.substring(start, end));
        int x = tmp.intValue();
        start = end + 1;
        end = string.indexOf('_', start);
        tmp = new Integer(string.substring(start, end));
        int y = tmp.intValue();
        start = end + 1;
        end = string.length();
        tmp = new Integer(string.substring(start, end));
        int z = tmp.intValue();
        return new int[] { x, y, z };
    }
}
