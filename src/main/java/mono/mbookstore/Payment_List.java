/*
 * Holds one payment option: an integer id plus name and type strings, set once in the constructor
 * and exposed through getters only. Payment_Adapter reads just the name.
 */
package mono.mbookstore;

public class Payment_List {

    private int operation_id;
    private String operation_name;
    private String operation_type;

    public Payment_List(int operation_id, String operation_name, String operation_type) {
        this.operation_id = operation_id;
        this.operation_name = operation_name;
        this.operation_type = operation_type;
    }

    public int getOperation_id()
    {
        return operation_id;
    }

    public String getOperation_name()
    {
        return operation_name;
    }

    public String getOperation_type()
    {
        return operation_type;
    }


}
