/*
 * Derives how many book columns fit a screen width and the side margin each book gets, storing
 * both for the getters, which return zero until Calculator_setScreen runs.
 */
package mono.mbookstore;

import android.content.Context;
import android.util.Log;

public class Calculator_Book {

	private int colBook;
	private int marginBook;
	
	private Context context;
	
	public Calculator_Book(Context c) {
		context = c;
	}
	
	public void Calculator_setScreen(int width, int height){
		
		int marginBook_default = (int) context.getResources().getDimension(R.dimen.margin_book_shelf);
		int widthBook_default = (int) context.getResources().getDimension(R.dimen.width_book_shelf);
		int margin_book_9path = (int) context.getResources().getDimension(R.dimen.margin_book_9path);
		
		Log.d("Screen width",""+width);
		Log.d("Screen height",""+height);
		Log.d("widthBook_default","-> "+widthBook_default);
		Log.d("marginBook_default","-> "+marginBook_default);
		Log.d("margin_book_9path","-> "+margin_book_9path);

		
		//Find the closest box to fit screen
	
		
		float usableWidth = Math.round(width-margin_book_9path);
		// Example: width 720, 9-patch margin 20, book 100 and margin 10 give usable 700, and
		// 700/110 = 6.36 rounds to 6 columns, bookArea 116 and margin 8; a usable width under half
		// a slot rounds to 0 columns and the integer division below throws.
		colBook = Math.round(usableWidth/(widthBook_default+marginBook_default));
		int bookArea = (int) Math.floor((int) usableWidth/colBook);
		marginBook = (int) Math.floor((bookArea-widthBook_default)/2);
		
		Log.d("colBook",""+colBook);
		Log.d("bookArea",""+bookArea);
		Log.d("marginBook",""+marginBook);
		
		
		
	}
	
	public int Calculator_getColumn(){
		return colBook;
	}
	public int Calculator_getMargin(){
		return marginBook;
	}
	
}
