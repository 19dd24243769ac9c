/*
 * Shows one banner group: it reads BannerID from the intent extras, sets up a back-only action bar
 * titled with the app name, and fills a GridView through Book_Adapter. A one-thread executor runs
 * GetBanner_Group, which fetches the group's JSON over HTTP, parses the header and books into its
 * own row list, then posts OnPost to the UI-thread handler. OnPost sets the texts, appends the
 * rows to the list the adapter shares, refreshes the grid, and collapses detail text longer than
 * three lines behind a "View More" link. The worker writes res, strTitle and strDetail, and OnPost
 * reads them.
 */
package mono.mbookstore;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class BannerGroup_Activity extends Activity {

	private View actionBar;

	private InitialParams initialParams;
	private InitialController initialController;

	private TextView txtTitle, txtDetail;

	private int BannerID;

	String res;

	private String strTitle, strDetail;

	private GridView grid_banner;
	/**
	 * The same list object is handed to Book_Adapter; it is changed only in OnPost on the UI
	 * thread.
	 */
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private Book_Adapter bookAdapter;

	private int start_limit = 0, end_limit = 21;
	private int round = 1;
	private boolean endMore = false;

	private Handler handler = new Handler();
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_group);

		// Throws if the intent has no extras; a missing key gives 0.
		BannerID = getIntent().getExtras().getInt("BannerID");

		initialParams = ((InitialParams) getApplicationContext());
		initialController = new InitialController(this);

		// Turns thumbnail clicks back on; Book_Adapter turns them off when it opens a detail
		// screen.
		initialParams.setIsClick(true);

		initialView();
		// All four flags false: back button only, with no active day, search or notifications.
		new ActionBar(this, actionBar, false, false, false, false,
				getResources().getString(R.string.app_name));

		bookAdapter = new Book_Adapter(this, list);
		grid_banner.setVerticalScrollBarEnabled(false);
		grid_banner.setAdapter(bookAdapter);

		// One fetch per onCreate.
		executorService.submit(new GetBanner_Group());

	}

	private void initialView() {

		FontHelper.applyFont(this, findViewById(R.id.banner_group),
				FontHelper.Bold);

		Typeface FontNormal = Typeface.createFromAsset(this.getAssets(),
				FontHelper.Normal);

		actionBar = findViewById(R.id.action_bar);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDetail = (TextView) findViewById(R.id.txtDetail);

		grid_banner = (GridView) findViewById(R.id.grid_banner);

		txtTitle.setTypeface(FontNormal);
	}

	private class GetBanner_Group implements Runnable {
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();

		@Override
		public void run() {
			try {

				// Runs off the UI thread; the books go to rows, which OnPost adds to the
				// adapter's list on the UI thread before notifyDataSetChanged.
				res = CustomHttpClient
						.executeHttpGet("http://www.shelfapp.example/application-banner?params=banner_group&banner_id="
								+ BannerID);

				// A null response leaves rows empty, and OnPost then changes nothing.
				if (res != null) {

					Log.d("res", "" + res);

					JSONArray jArray = new JSONArray(res);

					// The header is overwritten on each element, so the last group element's title
					// and detail win. banner_detail and book are strings that hold JSON arrays and
					// are parsed a second time.
					for (int j = 0; j < jArray.length(); j++) {

						JSONObject jObject = jArray.getJSONObject(j);

						String TextBook = jObject.getString("banner_detail");
						JSONArray jArray_Detail = new JSONArray(TextBook);

						strTitle = jArray_Detail.getJSONObject(0).getString(
								"banner_title");
						strDetail = jArray_Detail.getJSONObject(0).getString(
								"banner_detail");

						String ContentBook = jObject.getString("book");
						JSONArray jArray_Content = new JSONArray(ContentBook);
						
						for (int s = 0; s < jArray_Content.length(); s++) {

							int BookID = jArray_Content.getJSONObject(s)
									.getInt("book_id");
							String BookName = jArray_Content.getJSONObject(s)
									.getString("book_name");
							int BookType = jArray_Content.getJSONObject(s)
									.getInt("book_type");
							String BookThumb = jArray_Content
									.getJSONObject(s).getString("thumb_image");
							String BookSale = jArray_Content.getJSONObject(s)
									.getString("book_sale");
							float BookRating = (float) jArray_Content
									.getJSONObject(s).getDouble("rating");
							int BookTag = jArray_Content.getJSONObject(s)
									.getInt("tag");

							String BookIssue = jArray_Content
									.getJSONObject(s).getString("issue");
							String BookIssueYear = jArray_Content
									.getJSONObject(s).getString("issue_year");

							Drawable drawableTag = null;

							// Tags 1 to 4 pick a rank drawable; any other value leaves it null,
							// and the cell then shows no tag image.
							switch (BookTag) {
							case 1:
								drawableTag = getResources().getDrawable(
										R.drawable.rank_hot);
								break;

							case 2:
								drawableTag = getResources().getDrawable(
										R.drawable.rank_new);
								break;

							case 3:
								drawableTag = getResources().getDrawable(
										R.drawable.rank_ontv);
								break;

							case 4:
								drawableTag = getResources().getDrawable(
										R.drawable.rank_free);
								break;

							default:
								break;
							}

							rows.add(new Book_List(BookID, BookName,
									BookThumb, BookSale, BookRating,
									drawableTag, BookIssue, BookIssueYear,
									BookType));
						}

					}
				}
			} catch (Exception e) {
				// Any network or JSON error stops parsing; rows parsed before it are kept and
				// still posted below.
				e.printStackTrace();
			}

			handler.post(new OnPost());
		}

		private class OnPost implements Runnable {

			@Override
			public void run() {

				if (res != null) {

					txtTitle.setText(strTitle);

					// Empty detail hides the view.
					if (strDetail == null || strDetail.length() == 0) {
						txtDetail.setVisibility(View.GONE);
					}

					txtDetail.setText(strDetail);

					list.addAll(rows);
					bookAdapter.notifyDataSetChanged();

					// Before layout getLineCount can report 0, so the same check is repeated in a
					// pre-draw listener below.
					if (txtDetail.getLineCount() > 3) {

						initialController.makeTextViewResizable(
								txtDetail, 3,
								"View More", true);
					}

					final ViewTreeObserver viewTreeObserver = txtDetail
							.getViewTreeObserver();

					viewTreeObserver
							.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {

									// Removed first so the check runs on one draw pass only.
									txtDetail.getViewTreeObserver()
											.removeOnPreDrawListener(this);

									if (txtDetail.getLineCount() == 0) {
										txtDetail
												.getViewTreeObserver()
												.removeOnPreDrawListener(this);
									} else {

										if (txtDetail.getLineCount() > 3) {

											initialController
													.makeTextViewResizable(
															txtDetail, 3,
															"View More", true);
										}
									}

									// Returning true lets the draw proceed.
									return true;
								}
							});
				}
			}

		}

	}

}
