/*
 * Shows a home screen as a vertical list: the first row is a banner slider, and each later row is
 * a category with a horizontal strip of books. When the device is online at start, or when
 * Reconnect is tapped, a GetBanner task on the application executor fetches and parses the
 * banners. It then posts to the main-thread handler, which submits GetBook with those banners.
 * GetBook fetches categories and books and posts back to cancel the progress dialog, install
 * MyAdapter and fill the tab arrays. Taps on banners and book covers check and clear a click flag
 * in the shared application object before opening another screen.
 */
package mono.mbookstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.global.AlertDialogCustom;
import mono.global.InitialController;
import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Books_Fragment extends BaseFragment {

    /**
     * Name of the private preferences file that holds the stored user id.
     */
    public String MainKEY = "mBookStore";

    private MyAdapter myAdapter;
    /**
     * Single worker used only by MyAdapter to build each category's InnerAdpater off the UI
     * thread, so these builds run one at a time in the order the rows were bound.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; every
     * background task hands its UI work back through it.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private View lnlReload;
    private Button btnReconnect;
    private InitialParams initialGlobal;
    private InitialController initialController;
    private AlertDialogCustom alertDialogCustom;
    private Typeface FontNormal, FontBold;
    /**
     * Every category read by GetBook is appended here, and the list is published to the
     * application object once loading finishes.
     */
    private ArrayList<Category_List> category_all;
    private SharedPreferences sharedPreferences;

    /**
     * Zero when no id is stored, because the default string is "0"; GetBook then sends the request
     * without a user_id parameter.
     */
    private int UserID;
    private ProgressDialog progressDialog;
    private CheckPackage checkPackage;
    private ProgressBar progressReload;
    /**
     * Inflates the layout without attaching it, since the fragment system adds the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.books_fragment, container, false);
    }

    /**
     * Resolves the shared objects and fonts, then either starts the banner-then-books load or
     * shows the reload panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialGlobal = (InitialParams) getActivity().getApplicationContext();
        initialController = new InitialController(getActivity());
        alertDialogCustom = new AlertDialogCustom(getActivity());
        checkPackage = new CheckPackage(getActivity());
        category_all = new ArrayList<>();
        FontNormal = Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Normal);
        FontBold = Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Bold);

        sharedPreferences = getActivity().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        // Ids are stored as strings, so the value is parsed here once and reused by every GetBook
        // run.
        UserID = Integer.parseInt(sharedPreferences.getString("user_id", "0"));

        initialView();
        // Online: hide the reload panel and start loading. Offline: show the panel and let
        // Reconnect retry.
        if(initialController.isOnline()){
            lnlReload.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The dialog is shown in the same main-thread call that submits the task, so it exists
            // before either OnPost is handled on the main thread and can cancel it.
            initialGlobal.getExecutorService().submit(new GetBanner());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else{
            lnlReload.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views in the activity's hierarchy, so it must run after the fragment view is
     * attached, which holds in onActivityCreated.
     */
    private void initialView() {
        lnlReload = getActivity().findViewById(R.id.lnlReload_Books);
        btnReconnect = (Button) getActivity().findViewById(R.id.btnReconnect_Books);
        progressReload = (ProgressBar) getActivity().findViewById(R.id.progress_reload_book);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerView_Books);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Reconnect repeats the start-up check: on success it starts the same load as
        // onActivityCreated, otherwise it opens the system settings.
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the small spinner at once. Both branches hide it again, the offline branch
                // only after a delay.
                progressReload.setVisibility(View.VISIBLE);
                if(initialController.isOnline()){
                    lnlReload.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressReload.setVisibility(View.GONE);
                    initialGlobal.getExecutorService().submit(new GetBanner());
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Log.e("is Online", "True");
                }else {
                    // While settings are open, the delayed post puts the reload panel back, so the
                    // user can retry on return.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lnlReload.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            progressReload.setVisibility(View.GONE);
                        }
                    }, 300);
                }

            }
        });

    }

    /**
     * Chooses where a banner tap leads from banner_target and banner_web_target. For example,
     * target 2 with web target 3 and id 12 opens the banner group screen with BannerID 12.
     */
    private void LinkBanner(BannerData bannerData) {
        int id = bannerData.getBanner_id();
        int target = bannerData.getBanner_target();
        int app_target = bannerData.getBanner_web_target();
        String link = bannerData.getBanner_link();
        // An empty link forces target 0, which matches no branch, so the tap does nothing.
        if (link.length() == 0) target = 0;
        // Target 1 opens the link in the in-app web view with no id or click-flag check.
        if (target == 1) {
            Intent intent = new Intent(getActivity(), Banner_Webview_Activity.class);
            intent.putExtra("link", link);
            startActivity(intent);
        } else if (target == 2) {
            if (app_target == 1) {
                // The shared flag is cleared before the activity starts, so more taps do nothing
                // until something sets it back to true; a banner id of zero or less is ignored.
                if (id > 0 && initialGlobal.getIsClick()) {
                    initialGlobal.setIsClick(false);
                    Intent intent = new Intent(getActivity(), BookDetail_Activity.class);
                    // For book banners the link string itself is passed as the book id.
                    intent.putExtra("BookID", link);
                    startActivity(intent);
                }
            } else if (app_target == 3) {
                if (id > 0 && initialGlobal.getIsClick()) {
                    initialGlobal.setIsClick(false);
                    Intent intent = new Intent(getActivity(), BannerGroup_Activity.class);
                    intent.putExtra("BannerID", id);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Removing and re-inserting row 0 makes the list bind it again, so the banner size is
     * recomputed from the new display size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myAdapter != null) {
            myAdapter.notifyItemRemoved(0);
            myAdapter.notifyItemInserted(0);
        }
    }

    /**
     * Slider animation hooks that set the slide's description layout to invisible in all four
     * phases, whenever the slide has one.
     */
    public class DescriptionAnimation implements BaseAnimationInterface {

        @Override
        public void onPrepareCurrentItemLeaveScreen(View current) {
            View descriptionLayout = current.findViewById(R.id.description_layout);
            if (descriptionLayout != null) {
                current.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPrepareNextItemShowInScreen(View next) {
            View descriptionLayout = next.findViewById(R.id.description_layout);
            if (descriptionLayout != null) {
                next.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCurrentItemDisappear(View view) {
            View descriptionLayout = view.findViewById(R.id.description_layout);
            if (descriptionLayout != null) {
                view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNextItemAppear(View view) {
            View descriptionLayout = view.findViewById(R.id.description_layout);
            if (descriptionLayout != null) {
                view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Outer list adapter. Row 0 is the banner slider, and row n (n ≥ 1) shows categoryData[n - 1].
     * Both arrays are taken as given and must be non-null.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private CategoryData[] categoryData;
        private BannerData[] bannerData;

        public MyAdapter(CategoryData[] categoryData, BannerData[] bannerData) {
            this.categoryData = categoryData;
            this.bannerData = bannerData;
        }

        /**
         * Each row inflates the same layout; onBindViewHolder switches parts on and off to make it
         * either the banner row or a category row.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Banner row: category views are hidden, and existing slides are removed first so a
            // rebind does not duplicate them.
            if (position == 0) {
                viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                viewHolder.sliderLayout.setVisibility(View.VISIBLE);
                viewHolder.pagerIndicator.setVisibility(View.VISIBLE);
                viewHolder.category.setVisibility(View.GONE);
                viewHolder.seeall.setVisibility(View.GONE);
                viewHolder.InnerrecyclerView.setVisibility(View.GONE);
                viewHolder.sliderLayout.removeAllSliders();
                viewHolder.line.setVisibility(View.GONE);

                // Keeps the banner at a 583:270 width-to-height ratio based on the shorter screen
                // side.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int default_bannerHeight = 270;
                int default_bannerWidth = 583;

                if (display.getWidth() < display.getHeight()) {
                    int bannerWidth = display.getWidth();
                    // Portrait example: a width of 1080 gives 1080 * 270 / 583 = 500 with integer
                    // division.
                    int bannerHeight = (bannerWidth * default_bannerHeight) / default_bannerWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
                    params.setMargins(0, 0, 0, 0);
                    viewHolder.relativeLayout.setLayoutParams(params);
                } else {

                    // Landscape uses the screen height as the banner width. On 1920 by 1080 the
                    // banner is 1080 by 500, and the left margin (1920 - 1080) / 2 = 420 centres
                    // it.
                    int bannerWidth = display.getHeight();
                    int bannerHeight = (display.getHeight() * default_bannerHeight) / default_bannerWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
                    params.setMargins((display.getWidth() - bannerWidth) / 2, 0, 0, 0);
                    viewHolder.relativeLayout.setLayoutParams(params);
                }

                // One slide per banner. An empty banner array leaves a sized but empty slider.
                for (int i = 0; i < bannerData.length; i++) {
                    TextSliderView textSliderView = new TextSliderView(getActivity());
                    // Copied into a final local so each click listener keeps its own banner index.
                    final int finalI = i;
                    textSliderView.image(bannerData[i].getBanner_path()).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // A tap restarts auto cycling and then hands that slide's banner to
                            // LinkBanner.
                            viewHolder.sliderLayout.startAutoCycle();
                            LinkBanner(bannerData[finalI]);
                        }
                    });
                    viewHolder.sliderLayout.addSlider(textSliderView);
                }
                viewHolder.sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                viewHolder.sliderLayout.setCustomIndicator(viewHolder.pagerIndicator);
                viewHolder.sliderLayout.setCustomAnimation(new DescriptionAnimation());
                viewHolder.sliderLayout.setDuration(100);
                // The indicator is hidden after being attached, so the slider shows no page dots.
                viewHolder.pagerIndicator.setVisibility(View.GONE);
            } else {
                viewHolder.relativeLayout.setVisibility(View.GONE);
                viewHolder.sliderLayout.setVisibility(View.GONE);
                viewHolder.pagerIndicator.setVisibility(View.GONE);
                viewHolder.category.setVisibility(View.VISIBLE);
                viewHolder.seeall.setVisibility(View.VISIBLE);
                viewHolder.category.setTypeface(FontBold);
                viewHolder.seeall.setTypeface(FontBold);
                viewHolder.InnerrecyclerView.setVisibility(View.VISIBLE);
                viewHolder.category.setText(categoryData[position - 1].getTitle());
                // The inner adapter is built on the single worker and attached through the
                // handler, because views may only be touched on the main thread. The divider line
                // appears only after the adapter is attached.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        final InnerAdpater innerAdpater = new InnerAdpater(categoryData[position - 1].getBookData());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.InnerrecyclerView.setAdapter(innerAdpater);
                                viewHolder.InnerrecyclerView.setItemAnimator(new DefaultItemAnimator());
                                Log.d("parent", "" + viewHolder.InnerrecyclerView.getLayoutParams().height);
                                viewHolder.line.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

                // "See all" stores type 1, sort "new" and the category's id and name in the
                // application object. Ids above zero open the category list screen; zero or lower
                // open the other list screen.
                viewHolder.seeall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initialGlobal.setTypeId(1);
                        initialGlobal.setShortBy("new");
                        initialGlobal.setCategoryId(categoryData[position - 1].getId());
                        initialGlobal.setCategoryName(categoryData[position - 1].getTitle());
                        if (categoryData[position - 1].getId() > 0) {
                            fragmentTab.addFragments(new CategoryMore_Fragment());
                        } else {
                            fragmentTab.addFragments(new More_Fragment());
                        }
                    }
                });
            }
        }

        /**
         * One extra row for the banner slider. For example, 3 categories give 4 rows.
         */
        @Override
        public int getItemCount() {
            return categoryData.length + 1;
        }

        /**
         * Holds the views of one outer row; each inner list scrolls horizontally and keeps a fixed
         * size.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public SliderLayout sliderLayout;
            public PagerIndicator pagerIndicator;
            public RelativeLayout relativeLayout;
            public LinearLayout line;
            public TextView category, seeall;
            public RecyclerView InnerrecyclerView;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                sliderLayout = (SliderLayout) itemLayoutView.findViewById(R.id.sliderLayout);
                pagerIndicator = (PagerIndicator) itemLayoutView.findViewById(R.id.pagerIndicator);
                relativeLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.relativeLayout);
                line = (LinearLayout) itemLayoutView.findViewById(R.id.Line);
                category = (TextView) itemLayoutView.findViewById(R.id.category);
                seeall = (TextView) itemLayoutView.findViewById(R.id.seeall);
                InnerrecyclerView = (RecyclerView) itemLayoutView.findViewById(R.id.innerrecyclerView);
                InnerrecyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                InnerrecyclerView.setLayoutManager(linearLayoutManager);
            }
        }
    }

    /**
     * Horizontal book strip for one category. bookData is null when that category's book array was
     * empty, and getItemCount then returns 0.
     */
    private class InnerAdpater extends RecyclerView.Adapter<InnerAdpater.ViewHolder> {
        BookData[] bookData;
        /**
         * Only read by the height check in onCreateViewHolder; nothing here sets it to true.
         */
        Boolean isSetHeight = false;

        public InnerAdpater(BookData[] bookData) {
            this.bookData = bookData;
        }

        /**
         * Fills one book cell. The cover is loaded by Picasso from the thumbnail URL, and the tag
         * image may be null for unknown tag codes.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            viewHolder.bookName.setTypeface(FontBold);
            viewHolder.bookName.setText(bookData[position].getBookName());
            Picasso.with(getActivity()).load(bookData[position].getBookThumb()).into(viewHolder.bookThumb);
            viewHolder.bookType.setTypeface(FontNormal);
            viewHolder.bookType.setText(bookData[position].getBookType());
            // Ratings are shown out of 5, using the double value from the feed cast to float.
            viewHolder.bookRating.setMax(5);
            viewHolder.bookRating.setRating((float) bookData[position].getBookRating());
            viewHolder.bookTag.setImageDrawable(bookData[position].getDrawableTag());
            // A cover tap opens the book detail screen with the numeric id as a string. The shared
            // click flag is checked and cleared first, so repeated taps do nothing until it is
            // reset.
            viewHolder.bookThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (initialGlobal.getIsClick()) {
                        initialGlobal.setIsClick(false);
                        Intent intent = new Intent(getActivity(), BookDetail_Activity.class);
                        intent.putExtra("BookID", String.valueOf(bookData[position].getBookID()));
                        startActivity(intent);
                    }
                }
            });

        }

        /**
         * After each new cell is laid out, the posted runnable reads the cell's measured height
         * and gives the parent list that height with full width. This sizes the strip to its
         * cells.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inner, null);
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            final View view = itemLayoutView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The check depends on isSetHeight, which stays false, so each created cell
                    // posts this resize.
                    if (!isSetHeight) {
                        int height = view.getHeight();
                        parent.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
                    }
                }
            });
            return viewHolder;
        }

        /**
         * Guards the null bookData case left for categories with no books.
         */
        @Override
        public int getItemCount() {
            return bookData == null ? 0 : bookData.length;
        }

        /**
         * Holds one book cell's views; the rating bar's touch listener consumes every event, so
         * users cannot change the displayed rating.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView bookName, bookType;
            public ImageView bookThumb, bookTag;
            public RatingBar bookRating;
            public View viewBook;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                viewBook = itemLayoutView.findViewById(R.id.lnlView);
                bookName = (TextView) itemLayoutView.findViewById(R.id.bookName);
                bookThumb = (ImageView) itemLayoutView.findViewById(R.id.bookThumb);
                bookType = (TextView) itemLayoutView.findViewById(R.id.bookType);
                bookRating = (RatingBar) itemLayoutView.findViewById(R.id.bookRating);
                bookTag = (ImageView) itemLayoutView.findViewById(R.id.bookTag);
                bookRating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }
        }


    }
    /**
     * One banner as parsed by GetBanner. The private accessors can still be called by this
     * fragment because nested members share access with their enclosing class.
     */
    public class BannerData {
        private int banner_id;
        private int book_page;
        private int banner_target;
        private String banner_link;
        private int banner_web_target;
        private String banner_path;
        private String banner_sale;

        private void setBanner_id(int banner_id){
            this.banner_id = banner_id;
        }

        private int getBanner_id (){
            return banner_id;
        }

        private void setBook_page(int book_page){
            this.book_page = book_page;
        }

        private int getBook_page (){
            return book_page;
        }

        private void setBanner_link(String banner_link){this.banner_link = banner_link;}

        private String getBanner_link() {return banner_link;}

        private void setBanner_web_target(int banner_web_target) {this.banner_web_target = banner_web_target;}

        private int getBanner_web_target() {return banner_web_target;}

        private void setBanner_path(String banner_path){
            this.banner_path = banner_path;
        }

        private String getBanner_path(){
            return this.banner_path;
        }

        public int getBanner_target() {
            return banner_target;
        }

        public void setBanner_target(int banner_target) {
            this.banner_target = banner_target;
        }

        public String getBanner_sale() {
            return banner_sale;
        }

        public void setBanner_sale(String banner_sale) {
            this.banner_sale = banner_sale;
        }
    }

    /**
     * One category row: an id (zero or below marks a tab category), its title, and its books,
     * which stay null when the feed lists none.
     */
    public class CategoryData {
        private int id;
        private String title;
        private BookData[] bookData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public BookData[] getBookData() {
            return bookData;
        }

        public void setBookData(BookData[] bookData) {
            this.bookData = bookData;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One book cell's data. The tag drawable is already resolved from the feed's tag code when it
     * is parsed.
     */
    public class BookData {
        private int bookID;
        private String bookName, bookThumb, bookType;
        private double bookRating;
        private Drawable drawableTag;

        private int getBookID() {
            return bookID;
        }

        private void setBookID(int bookID) {
            this.bookID = bookID;
        }

        private String getBookName() {
            return bookName;
        }

        private void setBookName(String bookName) {
            this.bookName = bookName;
        }

        private String getBookThumb() {
            return bookThumb;
        }

        private void setBookThumb(String bookThumb) {
            this.bookThumb = bookThumb;
        }

        private void setBookType(String bookType) {
            this.bookType = bookType;
        }

        private String getBookType() {
            return bookType;
        }

        private void setBookRating(double bookRating) {
            this.bookRating = bookRating;
        }

        private double getBookRating() {
            return bookRating;
        }

        public Drawable getDrawableTag() {
            return drawableTag;
        }

        public void setDrawableTag(Drawable drawableTag) {
            this.drawableTag = drawableTag;
        }
    }

    /**
     * Runs on the application executor. It fetches the banner feed, fills bannerData, and then
     * always posts OnPost to the main thread.
     */
    private class GetBanner implements Runnable {
        BannerData[] bannerData;

        @Override
        public void run() {
            try {
                String res = CustomHttpClient.executeHttpGet("https://www.bookshop.example/application-banner?params=banner");
                // A null response leaves bannerData null, and GetBook receives it that way.
                if (res != null) {
                    JSONArray jsonArray_banner = new JSONArray(res);
                    // Only the first element of the outer array is read; its "banner" field is
                    // itself a JSON array and is parsed a second time.
                    JSONObject jsonObject = jsonArray_banner.getJSONObject(0);
                    JSONArray jsonArray_Sub = new JSONArray(jsonObject.getString("banner"));
                    bannerData = new BannerData[jsonArray_Sub.length()];
                    for (int i = 0; i < jsonArray_Sub.length(); i++) {
                        JSONObject jsonObject_Sub = jsonArray_Sub.getJSONObject(i);
                        bannerData[i] = new BannerData();
                        // Id, target and web target come as strings and are parsed to int here,
                        // while book_page is read as an int directly. A value that is not numeric
                        // throws and drops the whole banner list.
                        bannerData[i].setBanner_id(Integer.parseInt(jsonObject_Sub.getString("banner_id")));
                        bannerData[i].setBook_page(jsonObject_Sub.getInt("book_page"));
                        bannerData[i].setBanner_link(jsonObject_Sub.getString("banner_link"));
                        bannerData[i].setBanner_target(Integer.parseInt(jsonObject_Sub.getString("banner_target")));
                        bannerData[i].setBanner_web_target(Integer.parseInt(jsonObject_Sub.getString("banner_web_target")));
                        bannerData[i].setBanner_path(jsonObject_Sub.getString("banner_path"));
                        bannerData[i].setBanner_sale(jsonObject_Sub.getString("book_sale"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bannerData = null;
            }
            // This is posted whether or not the banner request worked, so GetBook always runs. It
            // receives null here when the response was null or parsing failed.
            handler.post(new OnPost());
        }

        /**
         * Runs on the main thread and only starts the book load, so the two requests never
         * overlap.
         */
        private class OnPost implements Runnable {

            @Override
            public void run() {
                Log.d("banner", "OnPost");
                initialGlobal.getExecutorService().submit(new GetBook(bannerData));
            }
        }
    }

    /**
     * Runs on the application executor. It fetches the home feed, builds one CategoryData per
     * entry with its books and counts the tab categories, then posts OnPost to the main thread.
     */
    private class GetBook implements Runnable {
        CategoryData[] categoryDatas;
        BannerData[] bannerDatas;

        private GetBook (BannerData[] bannerData){
            this.bannerDatas = bannerData;
        }

        @Override
        public void run() {
            String res = null;
            try {
                // A stored user id above zero is added to the request; otherwise the request goes
                // out without it.
                if (UserID > 0)
                    res = CustomHttpClient.executeHttpGet("https://www.bookshop.example/application-home?type_id=1&user_id=" + UserID);
                else
                    res = CustomHttpClient.executeHttpGet("https://www.bookshop.example/application-home?type_id=1");
                if (res != null) {
                    Log.e("Book_Fragment", res);
                    JSONArray jsonArray = new JSONArray(res);
                    categoryDatas = new CategoryData[jsonArray.length()];
                    // Reset before counting, because OnPost sizes idTab and nameTab from this
                    // value and reads it only after the post.
                    countTab = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        categoryDatas[i] = new CategoryData();
                        categoryDatas[i].setId(jsonObject.getInt("category_id"));
                        categoryDatas[i].setTitle(jsonObject.getString("category_name"));
                        // Categories with an id below 1 become popup-menu tabs. For example, ids
                        // 0, -1, 5, 7 give countTab 2.
                        if (jsonObject.getInt("category_id") < 1)
                            countTab++;
                        // Every category is added with the same fixed image path. The list is also
                        // appended to on each reload.
                        category_all.add(
                                new Category_List(
                                        jsonObject.getInt("category_id"),
                                        jsonObject.getString("category_name"),
                                        "https://www.bookshop.example/media/images/category/xlarge/category17.png"
                                )
                        );
                        // Like the banners, each category's "book" field holds an array in string
                        // form and is parsed again.
                        JSONArray jsonArray_Sub = new JSONArray(jsonObject.getString("book"));
                        if (jsonArray_Sub.length() > 0) {
                            BookData[] bookData = new BookData[jsonArray_Sub.length()];
                            for (int j = 0; j < jsonArray_Sub.length(); j++) {
                                JSONObject jsonObject_Sub = jsonArray_Sub.getJSONObject(j);
                                bookData[j] = new BookData();
                                bookData[j].setBookID(jsonObject_Sub.getInt("book_id"));
                                bookData[j].setBookName(jsonObject_Sub.getString("book_name"));
                                bookData[j].setBookThumb(jsonObject_Sub.getString("thumb_image"));
                                bookData[j].setBookType(jsonObject_Sub.getString("book_sale"));
                                bookData[j].setBookRating(jsonObject_Sub.getDouble("rating"));
                                // Tag codes 1 to 4 choose one of four rank drawables; any other
                                // code leaves the cell without a tag image.
                                switch (jsonObject_Sub.getInt("tag")) {
                                    case 1:
                                        bookData[j].setDrawableTag(getResources().getDrawable(R.drawable.rank_hot));
                                        break;
                                    case 2:
                                        bookData[j].setDrawableTag(getResources().getDrawable(R.drawable.rank_new));
                                        break;
                                    case 3:
                                        bookData[j].setDrawableTag(getResources().getDrawable(R.drawable.rank_ontv));
                                        break;
                                    case 4:
                                        bookData[j].setDrawableTag(getResources().getDrawable(R.drawable.rank_free));
                                        break;
                                    default:
                                        bookData[j].setDrawableTag(null);
                                        break;
                                }
                            }
                            categoryDatas[i].setBookData(bookData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A feed cut off midway leaves later slots null; it is dropped as a failed one.
                categoryDatas = null;
            }

            handler.post(new OnPost());
        }

        /**
         * Runs on the main thread after loading. It always closes the dialog and publishes the
         * categories, then builds the list and tabs only when at least one category loaded.
         */
        private class OnPost implements Runnable {
            @Override
            public void run() {
                progressDialog.cancel();
                // Published even when loading failed, in which case it holds whatever categories
                // were read before the error.
                initialGlobal.setCategory_Head(category_all);
                // The adapter is built when the categories loaded; missing banners give an empty row 0.
                if (categoryDatas != null) {
                    Log.e("cat", String.valueOf(categoryDatas.length));
                    if (categoryDatas.length != 0) {
                        // An empty banner array keeps MyAdapter from dereferencing null in row 0.
                        if (bannerDatas == null) bannerDatas = new BannerData[0];
                        myAdapter = new MyAdapter(categoryDatas, bannerDatas);
                        recyclerView.setAdapter(myAdapter);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // Fills the tab arrays with the ids below 1 in feed order, so they line up
                        // with countTab. For example, ids 0, -1, 5, 7 give idTab [0, -1].
                        int j = 0; idTab = new int[countTab];
                        nameTab = new String[countTab];
                        for (int i = 0; i<categoryDatas.length; i++){
                            if(categoryDatas[i].getId() < 1){
                                idTab[j] = categoryDatas[i].getId();
                                // The tab label keeps only the text after the last occurrence of
                                // the literal, preceded by that literal and a line break. For
                                // example, a title "A" + literal + "B" gives literal + "\nB".
                                String[] indexOFBook = categoryDatas[i].getTitle().split("หนังสือ");
                                nameTab[j] = "หนังสือ\n"+indexOFBook[indexOFBook.length-1];
                                j++;
                            }
                        }
                        // Passes the tab ids and labels under menu key 1.
                        fragmentTab.setPopupMenu(1,idTab,nameTab);
                    }
                }
            }
        }

    }

    /**
     * Tab labels built in GetBook.OnPost, parallel to idTab.
     */
    private String[] nameTab;
    private int[] idTab;
    /**
     * Written on the executor thread in GetBook and read on the main thread only after the handler
     * post.
     */
    int countTab = 0;

}
