/*
 * Shows the magazine categories, already stored on the shared application object, as a grid.
 * Tapping a cell records the chosen category on that shared object and opens a follow-up screen
 * through fragmentTab. If the magazine list has not been stored yet, the grid gets no adapter and
 * no click handling.
 */
package mono.mbookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import mono.global.InitialParams;

public class Category_Magazine extends BaseFragment{

	private InitialParams initialGlobal;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container to attach to, nothing is inflated and the fragment has no view.
		return (container ==null) ? null : inflater.inflate(R.layout.category_grid_magazine, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The application object holds app-wide state shared between fragments, including the
		// category lists loaded by Categorys_Fragment.
		initialGlobal 		= (InitialParams)getActivity().getApplicationContext();
		
		if(initialGlobal.getCategory_magazine()!=null){
			Category_Adapter magazineAdapter = new Category_Adapter(getActivity(), initialGlobal.getCategory_magazine());
			// The grid is looked up in the activity's view tree, which already holds this
			// fragment's inflated layout at this point.
			GridView gridview = (GridView) getActivity().findViewById(R.id.magazine_grid);
			gridview.setAdapter(magazineAdapter);
			gridview.setVerticalScrollBarEnabled(false);
	          
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			
	    			// Type id 2 matches type_id=2 in the magazine category request, and the sort
	    			// is reset to "new" on every tap.
	    			initialGlobal.setTypeId(2);
	    			initialGlobal.setShortBy("new");
	    			
	    			initialGlobal.setCategoryId(initialGlobal.getCategory_magazine().get(position).getId());
	    			initialGlobal.setCategoryName(initialGlobal.getCategory_magazine().get(position).getName());
	    			
	    			// A positive id, such as 7, opens CategoryMore_Fragment, while an id of 0 or
	    			// below opens More_Fragment instead.
	    			if(initialGlobal.getCategory_magazine().get(position).getId() > 0){
	    				fragmentTab.addFragments(new CategoryMore_Fragment());
	    			}else{
	    				fragmentTab.addFragments(new More_Fragment());
	    			}	    				
	                
	    		}
	    	});
	          
		}
	}
	
}
