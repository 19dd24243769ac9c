/*
 * Shows the book categories held in InitialParams as a grid; tapping one stores it as the current
 * category with type 1 and sort "new", then opens either the category pager or More_Fragment.
 */
package mono.mbookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import mono.global.InitialParams;

public class Category_Books extends BaseFragment{

	private InitialParams initialGlobal;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null)
		{
			return null;
		}
		return inflater.inflate(R.layout.category_grid_books, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
	     super.onActivityCreated(savedInstanceState);
	     initialGlobal = (InitialParams) getActivity().getApplicationContext();
	     
	     // With no book category list, the grid gets no adapter and no click handling.
	     if(initialGlobal.getCategory_Book() != null){
		 Category_Adapter bookAdapter = new Category_Adapter(getActivity(),initialGlobal.getCategory_Book());
		 GridView gridview = (GridView) getActivity().findViewById(R.id.book_grid);
		 gridview.setAdapter(bookAdapter);
		 gridview.setVerticalScrollBarEnabled(false);
		
         gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
         {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
 			{			
 				// These values must be set before the new fragment is created, because it reads
 				// them in onActivityCreated; type 1 makes CategoryMore_Fragment open on its book
 				// page.
 				initialGlobal.setTypeId(1);
 				initialGlobal.setShortBy("new");
 				initialGlobal.setCategoryId((initialGlobal.getCategory_Book().get(position)).getId());
 				initialGlobal.setCategoryName(initialGlobal.getCategory_Book().get(position).getName());
 				
 				// Positive ids open the category pager, and zero or negative ids, such as the -3
 				// free listing, open More_Fragment.
 				if(initialGlobal.getCategory_Book().get(position).getId()>0)
 				{
 					fragmentTab.addFragments(new CategoryMore_Fragment()); 
 				}
 				else
 				{
 					fragmentTab.addFragments(new More_Fragment());
 				}
 			}
         });
         
		}
		
	}
}
