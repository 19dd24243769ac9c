/*
 * Fixed value holder for one book cell: id, name, thumbnail path passed to Picasso, sale text,
 * rating, an optional tag drawable that may be null, issue text and year, and a type that
 * Book_Adapter uses to show or hide the issue line. The constructor takes type last, not in field
 * order.
 */
package mono.mbookstore;

import android.graphics.drawable.Drawable;

public class Book_List {

	private int id, type;
	private String name, thumb, bookSale, issue, issue_year;
	private Drawable drawableTag;
	private float rating;

	public Book_List(int id, String name, String thumb, String bookSale,
			float rating, Drawable drawableTag, String issue, String issue_year,
			int type) {
		this.id = id;
		this.name = name;
		this.thumb = thumb;
		this.bookSale = bookSale;
		this.rating = rating;
		this.drawableTag = drawableTag;
		this.issue = issue;
		this.issue_year = issue_year;
		this.type = type;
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

	public String getBookSale() {
		return bookSale;
	}

	public float getRating() {
		return rating;
	}

	public String getIssue() {
		return issue;
	}
	
	public String getIssue_year() {
		return issue_year;
	}

	public int getType() {
		return type;
	}

	public Drawable getDrawableTag() {
		return drawableTag;
	}
}
