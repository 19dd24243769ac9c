/*
 * Loading dialog built on AlertDialog. Each time it is shown, its content is replaced by the
 * dialog_loading layout and the normal typeface is applied to its txtTitle view. The stored
 * context supplies the assets for the font.
 */
package mono.mbookstore;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import mbookstore.font.FontHelper;

public class ProgressDialog extends AlertDialog {

    private Context mContext;

    public ProgressDialog(Context context) {

        super(context);
        mContext = context;

    }

    @Override
    public void show() {
        // The layout is installed after super.show(), so txtTitle is looked up in the
        // dialog_loading layout that is actually displayed.
        super.show();

        // Set progress dialog content
        setContentView(R.layout.dialog_loading);
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(), FontHelper.Normal);
        textView.setTypeface(FontNormal);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
    
}
