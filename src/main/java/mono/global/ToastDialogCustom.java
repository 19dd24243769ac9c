/*
 * Shows a short, centered toast whose view is inflated from custom_toast, with the message set on
 * txtName in the normal asset font. Each call inflates a new layout and loads the typeface again.
 */
package mono.global;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mbookstore.font.FontHelper;

import mono.mbookstore.R;

/**
 * Shows a toast with the custom layout.
 */

public class ToastDialogCustom {
    private Context mContext;

    public ToastDialogCustom(Context mContext) {

        this.mContext = mContext;
    }

    public void ToastDialog(String msg) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent, so the layout parameters of its root element are
        // not applied.
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.txtName);

        Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(), FontHelper.Normal);
        text.setTypeface(FontNormal);

        text.setText(msg);

        // The application context ties the toast to the app rather than to the calling screen.
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }
}
