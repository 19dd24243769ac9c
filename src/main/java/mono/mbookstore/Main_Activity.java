/*
 * Hosts the main screen, a sliding-menu activity whose content frame shows one fragment at a time:
 * either the fragment saved in the instance state or a new Home_Fragment. onCreate wires up the
 * shared InitialParams application object, the menu listeners and analytics. It also starts any
 * activity page that was queued in InitialParams before launch. switchContent swaps the shown
 * fragment and remembers the one it left in lastContent, which onKeyDown uses for the back key.
 * StatusSliding, kept by the menu listeners, makes the back key do nothing here while the menu is
 * open.
 */
package mono.mbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import mono.database.NotificationData;
import mono.global.AlertDialogCustom;
import mono.global.InitialController;
import mono.global.InitialParams;

import slliding.BaseActivity;

public class Main_Activity extends BaseActivity  {
    private Home_Fragment homeFragment;
    private InitialController initialController;
    private InitialParams initialGlobal;
    private AlertDialogCustom alertDialogCustom;
    /**
     * Fragment placed in content_frame; it is saved and restored under the "mContent" key.
     */
    private Fragment mContent;
    /**
     * Fragment shown before the last switchContent call; back returns to it unless it is a
     * Home_Fragment.
     */
    private Fragment lastContent;
    private NotificationData notificationData;
    private Fragment nowFt;
    private Boolean StatusSliding = false;
    private Tracker mTracker;


    public Main_Activity() {
        super(R.string.changing_fragments);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application's Application class to be InitialParams, otherwise it
        // throws ClassCastException.
        initialGlobal = (InitialParams) getApplicationContext();
        initialController = new InitialController(this);
        alertDialogCustom =new AlertDialogCustom(this);

        initialGlobal.setScreenDensity(this);
        initialGlobal.setIsOpen_QRCode(true);

        mTracker = initialGlobal.getDefaultTracker();
        notificationData = new NotificationData(Main_Activity.this);
        notificationData.Delete_WhereDateInterval();

        // After recreation the manager hands back the instance stored by onSaveInstanceState, so
        // the shown page survives instead of being replaced by a new Home_Fragment.
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        if (mContent == null)
            mContent = new Home_Fragment();

        // Starting equal to the first page keeps lastContent non-null when onKeyDown first reads
        // it.
        lastContent = mContent;
        // set the Above View
        setContentView(R.layout.main_activity);
        // set the Content View

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        initialGlobal.setSlidingMenu(getSlidingMenu());

        SlidingMenu sm = getSlidingMenu();
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                StatusSliding=true;
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                StatusSliding=false;
            }
        });

        // open a page that was requested before this activity started
        if(initialGlobal.getCurrentPage() != null ){
            Intent intent = new Intent(this, initialGlobal.getCurrentPage());
            // Class objects are compared by reference. Package_Form_Activity gets StrParam1 to
            // StrParam6 as six extras, BookDetail_Activity gets only StrParam1 as BookID, and any
            // other queued class starts with no extras.
            if(initialGlobal.getCurrentPage()==Package_Form_Activity.class){

                intent.putExtra("product_id",initialGlobal.getStrParam1());
                intent.putExtra("package_id",initialGlobal.getStrParam2());
                intent.putExtra("package_name", initialGlobal.getStrParam3());
                intent.putExtra("package_detail", initialGlobal.getStrParam4());
                intent.putExtra("package_price", initialGlobal.getStrParam5());
                intent.putExtra("thumb_image", initialGlobal.getStrParam6());
            }else if(initialGlobal.getCurrentPage()==BookDetail_Activity.class){
                intent.putExtra("BookID",initialGlobal.getStrParam1());
            }
            startActivity(intent);
            // Clearing the queued page after starting it keeps a later onCreate from opening it
            // again.
            initialGlobal.setCurrentPage(null,"","","","","","");
        }


        mTracker.setScreenName("mBookStore");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    public void switchContent(Fragment fragment) {
        // Takes the fragment at index 1 of the manager's list as the page being left, before the
        // replace.
        lastContent = getSupportFragmentManager().getFragments().get(1);
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the back key is handled; every other key returns false at once.
        if(keyCode != KeyEvent.KEYCODE_BACK)return false;
        nowFt =getSupportFragmentManager().getFragments().get(1);
        if(!StatusSliding){
            if(nowFt instanceof Home_Fragment){
                homeFragment=(Home_Fragment)nowFt;
                // When getCurrent_Fragment() is true the exit dialog appears; when it is false,
                // SwitchFragment is called on the same fragment with false.
                if(homeFragment.getCurrent_Fragment()){

                    alertDialogCustom.AlertDialog_ExitApplication();
                }else{
                    homeFragment.SwitchFragment(nowFt,false);
                }
            }else {
                // Example: on page A reached from page B, back switches to B and records A, so
                // back again returns to A; when the recorded page is a Home_Fragment nothing
                // changes.
                if(!(lastContent instanceof Home_Fragment)){
                    switchContent(lastContent);
                }
            }
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("Main Activity", "onRestart");
        // Runs only when online; the cast requires the fragment at index 1 to be a Home_Fragment.
        if(initialController.isOnline()){
            homeFragment=(Home_Fragment)getSupportFragmentManager().getFragments().get(1);
            homeFragment.setActiveDay();
        }
    }
}
