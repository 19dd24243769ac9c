/*
 * Read-only holder for one history entry, set once by the constructor with no setters.
 */
package mono.mbookstore;

public class History_List{
	private	int id;
	private String name;
	private String image;
	/**
	 * Boxed Boolean, returned as is, so it may be null if constructed with null.
	 */
	private Boolean status;
	private int page;
	private String sale;
	
	public History_List(int p_id,String p_name,String p_image,Boolean p_status,int p_page,String p_sale){
		this.id=p_id;
		this.name=p_name;
		this.image=p_image;
		this.status=p_status;
		this.page=p_page;
		this.sale=p_sale;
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
	public Boolean getStatus(){
		return status;
	}
	public int getPage(){
		return page;
	}
	public String getSale(){
		return sale;
	}

	
}
