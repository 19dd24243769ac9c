/*
 * Binds package rows to an item layout that holds both a fixed first-row block and a generic
 * package block. Each holder finds both blocks and sets their fonts once, when it is created.
 * Binding then shows the fixed block for position 0. Every other position gets the generic block,
 * filled with the row's name, price, detail and thumbnail. On API levels above Jelly Bean, one
 * Thai character in each displayed text is replaced by a two-character sequence before it is
 * shown.
 */
package mono.mbookstore;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

public class Package_Adapter extends RecyclerView.Adapter<Package_Adapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; rows appended to it appear after notifyDataSetChanged.
     */
    private ArrayList<Package_List> mDataset;
    /**
     * Static so the static ViewHolder, which has no outer instance, can load font assets; it holds
     * the context of the most recently constructed adapter.
     */
    private static Context sContext;

    /**
     * Each holder carries both row blocks, and onBindViewHolder shows one and hides the other, so
     * a recycled holder can serve any position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lnl6Bath, lnlPackage;
        public TextView mNameTextView;
        public TextView mPriceTextView;
        public TextView mDescriptionTextView;
        public ImageView mThumbImageView;

        public ViewHolder(View v) {
            super(v);

            // lnl6Bath is the fixed first-row block of the same item layout.
            lnl6Bath = (LinearLayout) v.findViewById(R.id.lnlPackage6);
            lnlPackage = (LinearLayout) v.findViewById(R.id.lnlPackage);

            mNameTextView = (TextView) v.findViewById(R.id.txtName);
            mPriceTextView = (TextView) v.findViewById(R.id.txtPrice);
            mDescriptionTextView = (TextView) v.findViewById(R.id.txtDescription);
            mThumbImageView = (ImageView) v.findViewById(R.id.imgPackage);

            // Fonts are created from assets once per holder, not on every bind.
            Typeface FontBold = Typeface.createFromAsset(sContext.getAssets(), FontHelper.Bold);
            Typeface FontNormal = Typeface.createFromAsset(sContext.getAssets(), FontHelper.Normal);

            mNameTextView.setTypeface(FontBold);
            mPriceTextView.setTypeface(FontNormal);
            mDescriptionTextView.setTypeface(FontNormal);

            TextView txtName6 = (TextView) v.findViewById(R.id.txtName6);
            TextView txtDescription6 = (TextView) v.findViewById(R.id.txtDescription6);
            TextView txtPrice6 = (TextView) v.findViewById(R.id.txtPrice6);

            txtName6.setTypeface(FontBold);
            txtPrice6.setTypeface(FontNormal);
            txtDescription6.setTypeface(FontNormal);

            // The fixed block's texts come from the layout itself and are rewritten here once,
            // since onBindViewHolder never sets them.
            String strName6 = txtName6.getText().toString();
            String strDescription6 = txtDescription6.getText().toString();
            String strPrice6 = txtPrice6.getText().toString();

            // Above Jelly Bean, each occurrence of the first string is replaced by the two
            // characters of the second; bound package rows get the same change in
            // onBindViewHolder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

                strName6 = strName6.replace("ำ", "ํา");
                txtName6.setText(strName6);
                strDescription6 = strDescription6.replace("ำ", "ํา");
                txtDescription6.setText(strDescription6);
                strPrice6 = strPrice6.replace("ำ", "ํา");
                txtPrice6.setText(strPrice6);

            }

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public Package_Adapter(Context context, ArrayList<Package_List> myDataset) {
        mDataset = myDataset;
        sContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public Package_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_item_package, parent, false);

        ViewHolder holder = new ViewHolder(v);
        // Stores the holder as the name view's tag, so code that holds only that view can reach
        // the holder.
        holder.mNameTextView.setTag(holder);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (position == 0) {

            // Visibility is set in both branches because holders are recycled: a holder last used
            // for a package row must hide that block when it shows position 0.
            holder.lnl6Bath.setVisibility(View.VISIBLE);
            holder.lnlPackage.setVisibility(View.GONE);

        } else {

            holder.lnl6Bath.setVisibility(View.GONE);
            holder.lnlPackage.setVisibility(View.VISIBLE);

            String packageName = mDataset.get(position).getPackage_name();
            String packagePrice = mDataset.get(position).getPackage_price();
            String packageDescription = mDataset.get(position).getPackage_detail();

            // The null checks only guard replace; setText below still receives the null, and a
            // TextView shows null as empty text.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

                if (packageName != null)
                    packageName = packageName.replace("ำ", "ํา");

                if (packagePrice != null)
                    packagePrice = packagePrice.replace("ำ", "ํา");

                if (packageDescription != null)
                    packageDescription = packageDescription.replace("ำ", "ํา");

            }

            holder.mNameTextView.setText(packageName);
            holder.mPriceTextView.setText(packagePrice);
            holder.mDescriptionTextView.setText(packageDescription);

            /** Check Visibility Price is MCARD **/

            int index = String.valueOf(mDataset.get(position).getProduct_id()).indexOf("MCARD");
            // The price is hidden for product ids that start with MCARD and shown otherwise; the
            // visible case matters because this holder may have hidden the price for an earlier
            // row.
            holder.mPriceTextView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);

            // noFade shows the image without Picasso's fade-in, and loading into the same
            // ImageView replaces any request left over from the holder's previous row.
            Picasso.with(sContext)
                    .load(mDataset.get(position).getThumb_image())
                    .noFade()
                    .into(holder.mThumbImageView);

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The placeholder row is counted too, so one fetched package gives 2 items.
        return mDataset.size();
    }
}
