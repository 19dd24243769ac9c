/*
 * Builds and shows two title-less, non-cancelable dialogs that use a transparent window and fonts
 * loaded from assets. The first passes the saved user id and its txtNum view to CheckPackage, and
 * offers a way to Package_Activity. The second asks the user to confirm leaving and finishes the
 * host Activity on yes. The constructor reads the user id once from the "mBookStore" shared
 * preferences, so every dialog built by one instance uses the id that was stored at construction
 * time.
 */
package mono.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.mbookstore.CheckPackage;
import mono.mbookstore.Package_Activity;
import mono.mbookstore.R;

/**
 * Builds the app's custom dialogs.
 */

public class AlertDialogCustom {
    private Context mContext;
    private InitialController initialController;
    private int UserID = 152;

    public AlertDialogCustom(Context mContext) {

        this.mContext = mContext;
        initialController = new InitialController(mContext);
        String MainKEY = "mBookStore";
        SharedPreferences settings = mContext.getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        // The id is stored as a string. A missing key yields "0" and so UserID 0. A stored value
        // that is not a decimal integer makes parseInt throw NumberFormatException, and the
        // constructor fails.
        UserID = Integer.parseInt(settings.getString("user_id", "0"));
    }

    public void DialogPackage() {
        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_active_day);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Because the dialog is not cancelable, the back key and outside touches do nothing. Only
        // the close icon or the buy button dismisses it.
        dialog.setCancelable(false);

        Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(), FontHelper.Normal);

        Button btnBuy = (Button) dialog.findViewById(R.id.btnBuy);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtNum = (TextView) dialog.findViewById(R.id.txtNum);
        TextView txtDays = (TextView) dialog.findViewById(R.id.txtDays);

        CheckPackage checkPackage = new CheckPackage(mContext);
        checkPackage.CheckPackage_DATE(UserID, txtNum);

        txtTitle.setTypeface(FontNormal);
        txtNum.setTypeface(FontNormal);
        txtDays.setTypeface(FontNormal);
        btnBuy.setTypeface(FontNormal);

        //close button
        ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mContext, Package_Activity.class);
                mContext.startActivity(intent);

            }
        });

        dialog.show();
    }

    public void AlertDialog_ExitApplication() {
        final Dialog dialogExit = new Dialog(mContext);

        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogExit.setContentView(R.layout.dialog_exit);

        dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // As with the package dialog, back and outside touches are ignored, so the user must tap
        // yes or no.
        dialogExit.setCancelable(false);

        Typeface FontBold = Typeface.createFromAsset(mContext.getAssets(), FontHelper.Bold);
        Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(), FontHelper.Normal);

        Button btnNo = (Button) dialogExit.findViewById(R.id.btnNo);
        Button btnYes = (Button) dialogExit.findViewById(R.id.btnYes);
        TextView txtTitle = (TextView) dialogExit.findViewById(R.id.txtTitle);
        TextView txtDetail = (TextView) dialogExit.findViewById(R.id.txtDetail);

        txtTitle.setTypeface(FontBold);
        txtDetail.setTypeface(FontNormal);
        btnNo.setTypeface(FontBold);
        btnYes.setTypeface(FontBold);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast on the next line requires mContext to be an Activity. Any other Context
                // throws ClassCastException when yes is tapped.
                dialogExit.dismiss();
                ((Activity) mContext).finish();
            }
        });

        dialogExit.show();
    }
}
