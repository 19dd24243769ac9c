package slliding;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import mono.mbookstore.R;

/**
 * Base of Main_Activity: a sliding-menu activity with Menu_Fragment behind the content.
 */
public class BaseActivity extends SlidingFragmentActivity {

    private int mTitleRes;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);

        setBehindContentView(R.layout.menu_frame);
        // The menu is the first fragment, before the content Main_Activity adds (getFragments()
        // index 1). On restore the FragmentManager brings it back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, new Menu_Fragment()).commit();
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }
}
