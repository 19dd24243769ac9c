package mono.mbookstore;

/**
 * One category: id, display name and thumbnail URL.
 */
public class Category_List {

	private int id;
	private String name;
	private String thumb;

	public Category_List(int id, String name, String thumb) {
		this.id = id;
		this.name = name;
		this.thumb = thumb;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}
}
