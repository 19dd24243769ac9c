/*
 * Fills a grid from a list of Category_List items. Each category_item cell shows the name in the
 * normal app font, and Picasso loads the thumbnail, falling back to the default book image on
 * error. Cells are recycled through a ViewHolder stored in the view's tag, and item ids are just
 * positions.
 */
package mono.mbookstore;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

/**
 * Grid of categories (thumbnail and name); clicks are left to the GridView's item listener.
 */
public class Category_Adapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater inflater;
	private ArrayList<Category_List> cList;
	/**
	 * Loaded once in the constructor and shared by every cell, so getView never creates a
	 * typeface.
	 */
	private Typeface FontNormal;

	public Category_Adapter(Context context, ArrayList<Category_List> cList) {

		this.mContext = context;
		this.cList = cList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FontNormal = Typeface.createFromAsset(mContext.getAssets(),
				FontHelper.Normal);
	}

	@Override
	public int getCount() {
		return cList.size();
	}

	@Override
	public Object getItem(int position) {
		return cList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new cell looks up its views and sets the font once. A recycled cell reuses its holder,
		// so only the text and image are bound again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.category_item, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.imgCategory);
			holder.txt = (TextView) convertView.findViewById(R.id.txtCategory);
			holder.txt.setTypeface(FontNormal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category_List category_list = cList.get(position);
		holder.txt.setText(category_list.getName());
		// Picasso loads into the holder's ImageView, and a newer request on that view replaces an
		// older one, so a reused cell ends with the right thumbnail.
		Picasso.with(mContext).load(category_list.getThumb())
				.error(R.drawable.book_default).into(holder.img);

		return convertView;
	}

	private class ViewHolder {
		TextView txt;
		ImageView img;
	}
}
