/*
 * Adapts a list of Payment_List items for a spinner. The closed spinner shows a fixed prefix
 * string followed by the operation name, using spinner_payment. The drop-down rows show the name
 * alone, using spinner_list_payment. Both methods reuse convertView when one is passed, inflate a
 * row otherwise, and load the normal typeface from assets on each call.
 */
package mono.mbookstore;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

public class Payment_Adapter extends ArrayAdapter<Payment_List> {

    /**
     * The same list is handed to ArrayAdapter and read here by position. Changes to it are seen by
     * both, and a position past its end throws.
     */
    ArrayList<Payment_List> data = null;
    private Activity context;


    public Payment_Adapter(Activity context, int layoutResourceId,
                                      ArrayList<Payment_List> data) {
        super(context, layoutResourceId, data);

        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already has the inflated layout, so only its font and text are reset
        // below.
        View row=convertView;
        if(row==null)
        {
            LayoutInflater inflater=context.getLayoutInflater();
            row=inflater.inflate(R.layout.spinner_payment, parent, false);

        }

        Typeface FontNormal = Typeface.createFromAsset(context.getAssets(), FontHelper.Normal);

        TextView txtName = (TextView)row.findViewById(R.id.txtName);
        txtName.setTypeface(FontNormal);

        Payment_List item = data.get(position);
        String strPay = "\u0e0a\u0e33\u0e23\u0e30\u0e1c\u0e48\u0e32\u0e19 ";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { // Jelly Bean build 17
            strPay = strPay.replace("\u0e33", "\u0e4d\u0e32");
        }
        txtName.setText(strPay + item.getOperation_name());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View row=convertView;
        if(row==null)
        {
            LayoutInflater inflater=context.getLayoutInflater();
            row=inflater.inflate(R.layout.spinner_list_payment, parent, false);
        }

        Typeface FontNormal = Typeface.createFromAsset(context.getAssets(), FontHelper.Normal);

        TextView txtName = (TextView)row.findViewById(R.id.txtName);
        txtName.setTypeface(FontNormal);

        Payment_List item = data.get(position);
        // Drop-down rows carry no prefix, only the operation name.
        txtName.setText(item.getOperation_name());

        return row;
    }



}
