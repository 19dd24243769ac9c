/*
 * Inflates the slide menu, applies the bold font and routes the clicks of every id in MENU_IDS to
 * this fragment's onClick. onResume refreshes the header name and the login entry from the
 * mBookStore preferences each time the menu comes back. onClick either swaps the host's content to
 * a new Home_Fragment or starts the mapped activity and then slides the menu shut; it casts the
 * host to BaseActivity, and for home to Main_Activity.
 */
package slliding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.mbookstore.DecoderActivity;
import mono.mbookstore.FAQ_Webview_Activity;
import mono.mbookstore.Home_Fragment;
import mono.mbookstore.Login_Activity;
import mono.mbookstore.Main_Activity;
import mono.mbookstore.Package_Activity;
import mono.mbookstore.Package_Webview_Activity;
import mono.mbookstore.R;
import mono.mbookstore.Setting_Activity;
import mono.mbookstore.UserGuide_Webview_Activity;

/**
 * The sliding menu: home, settings, QR scan, packages, web pages and login.
 */
public class Menu_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Name of the shared-preferences file that onResume reads the login data from.
     */
    public String MainKEY = "mBookStore";

    /**
     * Each id must exist in slide_menu, because the findViewById result is used without a null
     * check, and each needs a case in onClick.
     */
    private static final int[] MENU_IDS = {R.id.menuHome, R.id.menuSetting, R.id.menuQRCode, R.id.menuPackage,
            R.id.menuPackageSMS, R.id.menuFAQ, R.id.menuUserGuide, R.id.menuLogin};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_menu, container, false);
        FontHelper.applyFont(getActivity(), view, FontHelper.Bold);

        for (int id : MENU_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    /** The header and the login entry follow the login state. */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        String user_name = sharedPreferences.getString("user_name", null);

        TextView txtMenuName = (TextView) getView().findViewById(R.id.txtMenuName);
        // A missing user_name shows Guest; otherwise name and surname joined by a space, so an
        // empty surname leaves a trailing space.
        txtMenuName.setText(user_name == null ? "Guest" : user_name + " " + sharedPreferences.getString("user_surname", ""));
        // The login entry shows only while no user_id is stored, so after sign-in it disappears on
        // the next resume.
        getView().findViewById(R.id.menuLogin).setVisibility(sharedPreferences.getString("user_id", null) == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Every id in MENU_IDS except menuHome sets target before the Intent below is built.
        Class target = null;

        switch (v.getId()) {
            case R.id.menuHome:
                // switchContent also closes the menu.
                ((Main_Activity) activity).switchContent(new Home_Fragment());
                // Returns early so no activity is started and the sliding-menu call below is
                // skipped for home.
                return;
            case R.id.menuSetting:
                target = Setting_Activity.class;
                break;
            case R.id.menuQRCode:
                target = DecoderActivity.class;
                break;
            case R.id.menuPackage:
                target = Package_Activity.class;
                break;
            case R.id.menuPackageSMS:
                target = Package_Webview_Activity.class;
                break;
            case R.id.menuFAQ:
                target = FAQ_Webview_Activity.class;
                break;
            case R.id.menuUserGuide:
                target = UserGuide_Webview_Activity.class;
                break;
            case R.id.menuLogin:
                target = Login_Activity.class;
                break;
        }

        startActivity(new Intent(activity, target));
        // Slides back to the content after starting the activity, so the menu is not left open on
        // return.
        activity.getSlidingMenu().showContent();
    }
}
