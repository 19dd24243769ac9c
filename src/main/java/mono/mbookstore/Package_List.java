/*
 * Holds one package record handed in at construction. The fields are private and set only by the
 * constructor, with getters and no setters, so a record never changes after it is built.
 */
package mono.mbookstore;

/**
 * One package offer as listed by Package_Activity.
 */
public class Package_List {

    private int package_id;
    private String product_id;
    private String package_name;
    private String package_detail;
    /**
     * Kept as the text it was given; nothing here parses or formats the price.
     */
    private String package_price;
    /**
     * Image reference stored as given; nothing here loads it.
     */
    private String thumb_image;

    public Package_List(int package_id, String product_id, String package_name, String package_detail, String package_price, String thumb_image) {
        this.package_id = package_id;
        this.product_id = product_id;
        this.package_name = package_name;
        this.package_detail = package_detail;
        this.package_price = package_price;
        this.thumb_image = thumb_image;
    }

    public int getPackage_id()
    {
        return package_id;
    }

    public String getProduct_id()
    {
        return product_id;
    }

    public String getPackage_name()
    {
        return package_name;
    }

    public String getPackage_detail()
    {
        return package_detail;
    }

    public String getPackage_price()
    {
        return package_price;
    }

    public String getThumb_image()
    {
        return thumb_image;
    }
}
