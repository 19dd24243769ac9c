/*
 * Fragment base that, when created, takes the host activity's second support fragment and keeps it
 * as a Home_Fragment; a missing or other fragment at index 1 throws.
 */
package mono.mbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
	public Home_Fragment fragmentTab ;
	
	@Override
    public void onCreate (Bundle savedInstanceState ) {
    super .onCreate (savedInstanceState);
     fragmentTab = (Home_Fragment) getActivity().getSupportFragmentManager().getFragments().get(1);   
    }
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
}
