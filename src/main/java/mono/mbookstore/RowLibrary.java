/*
 * Wraps one int row value, fixed at construction and read through getRow.
 */
package mono.mbookstore;

public class RowLibrary {

    private int row;

    public RowLibrary(int row) {
        this.row = row;
    }

    public int getRow()
    {
        return row;
    }

}
