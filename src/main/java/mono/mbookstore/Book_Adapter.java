/*
 * Adapts a caller-owned list of Book_List to grid cells built from layout inner, reusing cells
 * through a ViewHolder kept in each view's tag. The list is not copied, so the caller's additions
 * appear after notifyDataSetChanged. Each bind sets fonts, texts, rating, tag image and a
 * Picasso-loaded thumbnail. A thumbnail tap opens BookDetail_Activity with the book id, guarded by
 * the click flag in InitialParams, so further taps open nothing until that flag is set true again.
 */
package mono.mbookstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

public class Book_Adapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater inflater;
	private ArrayList<Book_List> bList;

	private InitialParams initialParams;

	public Book_Adapter(Context context, ArrayList<Book_List> bList) {

		this.mContext = context;
		this.bList = bList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initialParams = ((InitialParams) context.getApplicationContext());

	}

	@Override
	public int getCount() {

		return bList.size();
	}

	@Override
	public Object getItem(int position) {

		return bList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0; the adapter does not use stable ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder and its touch-blocking rating listener are set up only when a new cell is
			// inflated.
			convertView = inflater.inflate(R.layout.inner, parent, false);

			holder.thumb = (ImageView) convertView.findViewById(R.id.bookThumb);
			holder.name = (TextView) convertView.findViewById(R.id.bookName);
			holder.type = (TextView) convertView.findViewById(R.id.bookType);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.bookRating);
			holder.tag = (ImageView) convertView.findViewById(R.id.bookTag);

			holder.issue = (TextView) convertView.findViewById(R.id.bookIssue);

			// Consume touches so the rating bar is display-only
			holder.rating.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A typeface is created from assets on every bind.
		Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(),
				FontHelper.Normal);

		Book_List book_list = bList.get(position);

		holder.name.setTypeface(FontNormal);
		holder.type.setTypeface(FontNormal);
		holder.issue.setTypeface(FontNormal);

		holder.name.setText(book_list.getName());
		holder.type.setText(book_list.getBookSale());

		// Type 1 hides the issue line; type 2 shows it, with "Issue - " when the text is empty;
		// any other type keeps the visibility the recycled cell already had.
		if (book_list.getType() == 1) {

			holder.issue.setVisibility(View.GONE);

		} else if (book_list.getType() == 2) {

			holder.issue.setVisibility(View.VISIBLE);

			if (!book_list.getIssue().equals("")) {

				holder.issue.setText(book_list.getIssue());
			} else {
				holder.issue.setText("Issue - ");
			}
		}

		holder.rating.setRating(book_list.getRating());

		holder.tag.setImageDrawable(book_list.getDrawableTag());

		Picasso.with(mContext).load(book_list.getThumb()).noFade().into(holder.thumb);

		// A new listener is set on every bind so a recycled cell opens the book at its current
		// position; the id goes as a string extra "BookID".
		holder.thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is cleared before launching, so quick repeat taps open one detail
				// screen; BannerGroup_Activity sets it true again in onCreate.
				if (initialParams.getIsClick() == true) {
					initialParams.setIsClick(false);

					Intent intent = new Intent(mContext,
							BookDetail_Activity.class);
					intent.putExtra("BookID",
							String.valueOf(bList.get(position).getId()));
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView name, type, issue;
		ImageView thumb, tag;
		RatingBar rating;
	}

}
