/*
 * Holds one library entry: its id, name, image, rank drawable, status, page, price, file type and
 * download path, plus device, click and state flags. The constructor sets every field except
 * state, which starts false. Callers read the public fields directly or use the getters and
 * setters.
 */
package mono.mbookstore;

import android.graphics.drawable.Drawable;

public class MyLibrary_List {
    public int id, page;
    public String name;
    public String image;
    public Drawable rank;
    public int status;
    /**
     * Private, so these are reached only through getters. price has no setter and keeps its
     * constructor value.
     */
    private String price, file_type, file_download;

    public Boolean device, click;
    /**
     * Starts false and changes only through setState.
     */
    private Boolean state = false;

    /**
     * device and click arrive as primitive booleans and are autoboxed into the Boolean fields.
     */
    public MyLibrary_List(int id , String name , String image , Drawable rank , int status , int page , String price , boolean device, boolean click, String file_type, String file_download){
        this.id = id;
        this.name = name;
        this.image = image;
        this.rank = rank;
        this.status = status;
        this.page = page;
        this.device = device;
        this.click = click;
        this.price = price;
        this.file_type = file_type;
        this.file_download = file_download;

    }

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getImage(){
        return image;
    }

    public Drawable getRank(){
        return rank;
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getPage(){
        return page;
    }

    public Boolean getDevice(){
        return device;
    }

    public void setDevice(Boolean device){
        this.device = device;
    }

    public void setState(Boolean state){
        this.state = state;
    }

    public Boolean getState(){
        return state;
    }

    public String getPrice(){
        return price;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type){
        this.file_type = file_type;
    }

    public String getFile_download() {
        return file_download;
    }

    public void setFile_download(String file_download){
        this.file_download = file_download;
    }

}
