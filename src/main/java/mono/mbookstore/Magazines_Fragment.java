/*
 * Shows a magazine home screen with a banner carousel on top and one horizontal row of books per
 * category below it, all loaded from the store's web service. When online, onActivityCreated shows
 * a progress dialog that cannot be cancelled and starts GetBanner on the shared executor.
 * GetBanner's result is posted to the main thread, which then starts GetBook. GetBook's
 * main-thread step closes the dialog, installs MyAdapter and builds the category popup menu.
 * MyAdapter reserves row 0 for the banner slider and maps each later row to a category, whose
 * books InnerAdpater binds. Banner taps go through LinkBanner, which picks a web page, the reader,
 * a book detail or a banner group from the banner's target codes.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Magazines_Fragment extends BaseFragment {

    /**
     * Name of the private preferences file that holds the logged-in user's id.
     */
    public String MainKEY = "mBookStore";

    private Button btnReconnect;
    private AlertDialogCustom alertDialogCustom;
    private CheckPackage checkPackage;
    /**
     * Read from preferences once in onActivityCreated. Null means no user is logged in, which
     * changes the home request and sends reading banners to the login screen.
     */
    private String UserID;
    private View lnlReload;
    private ProgressBar progressReload;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private InitialParams initialGlobal;
    private InitialController initialController;
    /**
     * Single worker thread used only to build inner adapters off the main thread, so those builds
     * run one at a time in the order they are submitted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private Typeface FontNormal, FontBold;
    /**
     * Bound to the thread that constructs the fragment, so worker threads post here to touch
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Replaced with a new dialog each time a load starts. The loading chain and the read-online
     * request close whichever dialog is current at that moment.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Filled in GetBook's main-thread step together with nameTab, one entry per category whose id
     * is below 1, and handed to the tab popup menu.
     */
    private int[] idTab;
    private String[] nameTab;
    /**
     * Count of categories with an id below 1. GetBook resets and counts it on the worker, then its
     * main-thread step reads it to size idTab and nameTab.
     */
    int countTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The views are looked up later in initialView.
        return inflater.inflate(R.layout.magazines_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application object is cast to InitialParams, which holds shared state such as the
        // click flag, the chosen category and the executor used for loading.
        initialGlobal = (InitialParams) getActivity().getApplicationContext();
        initialController = new InitialController(getActivity());
        checkPackage = new CheckPackage(getActivity());
        alertDialogCustom = new AlertDialogCustom(getActivity());
        // Both fonts are loaded once here and reused by every row bind.
        FontNormal = Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Normal);
        FontBold = Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Bold);

        sharedPreferences = getActivity().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        UserID = sharedPreferences.getString("user_id", null);

        // Must run before the online check below, because that check toggles the views initialView
        // looks up.
        initialView();

        // When online, this starts the banner-then-books chain behind a dialog that cannot be
        // cancelled. When offline, it shows the reload panel with its reconnect button instead.
        if (initialController.isOnline()) {
            lnlReload.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            initialGlobal.getExecutorService().submit(new GetBanner());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            lnlReload.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Views are found through the activity rather than the fragment's own view, so each lookup
     * returns the first matching id anywhere in the activity's window.
     */
    private void initialView() {

        lnlReload = getActivity().findViewById(R.id.lnlReload_Magazine);
        btnReconnect = (Button) getActivity().findViewById(R.id.btnReconnect_Magazine);
        progressReload = (ProgressBar) getActivity().findViewById(R.id.progress_reload_Magazine);

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerView_Magazines);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Retry path. When the network is back, it repeats the same start as onActivityCreated;
        // otherwise it opens the system settings screen.
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressReload.setVisibility(View.VISIBLE);
                if (initialController.isOnline()) {
                    lnlReload.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressReload.setVisibility(View.GONE);
                    initialGlobal.getExecutorService().submit(new GetBanner());
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    // After 300 ms, while settings is in front, it restores the reload panel and
                    // hides the small spinner shown at the start of the click.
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
     * First step of the loading chain. It fetches the banner list on a worker thread and hands off
     * to GetBook whether or not anything was loaded.
     */
    private class GetBanner implements Runnable {

        /**
         * Stays null when the response is null or any parse step throws. GetBook's main-thread
         * step turns null into an empty array.
         */
        BannerData[] bannerData;

        @Override
        public void run() {

            try {
                String res = CustomHttpClient.executeHttpGet("http://www.shopsite.example/application-banner?params=banner");

                if (res != null) {

                    // The response is an array whose first object carries a banner field holding a
                    // JSON array encoded as a string, so that field is parsed a second time.
                    JSONArray jsonArray = new JSONArray(res);

                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    JSONArray jsonArray_Sub = new JSONArray(jsonObject.getString("banner"));

                    bannerData = new BannerData[jsonArray_Sub.length()];

                    for (int i = 0; i < jsonArray_Sub.length(); i++) {
                        JSONObject jsonObject_Sub = jsonArray_Sub.getJSONObject(i);

                        bannerData[i] = new BannerData();
                        // The ids arrive as strings and go through Integer.parseInt. One
                        // non-numeric value throws and drops the whole banner list, not just that
                        // entry.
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

            // Posted after a failure too, so the books still load when the banners do not.
            handler.post(new OnPost());

        }

        /**
         * Runs on the main thread and only queues GetBook, so the two requests run one after the
         * other rather than together.
         */
        private class OnPost implements Runnable {

            @Override
            public void run() {
                initialGlobal.getExecutorService().submit(new GetBook(bannerData));
            }
        }
    }

    /**
     * Creating a list of data (Books) for my RecyclerView
     */

    private class GetBook implements Runnable {

        /**
         * Null when the request or parsing fails. The main-thread step then sets no new adapter
         * and only closes the dialog.
         */
        CategoryData[] categoryDatas;
        BannerData[] bannerDatas;

        private GetBook(BannerData[] bannerData) {
            this.bannerDatas = bannerData;
        }

        @Override
        public void run() {

            try {
                String res;
                // With a logged-in user the id is added to the query. type_id=2 is the same type
                // number later given to the popup menu and to the see-all screens.
                if (UserID != null) {
                    res = CustomHttpClient.executeHttpGet("http://www.shopsite.example/application-home?type_id=2&user_id=" + UserID);
                } else {
                    res = CustomHttpClient.executeHttpGet("http://www.shopsite.example/application-home?type_id=2");
                }
                Log.d("res", res);

                if (res != null) {

                    JSONArray jsonArray = new JSONArray(res);

                    // One slot per category, in server order. MyAdapter row n shows slot n - 1.
                    categoryDatas = new CategoryData[jsonArray.length()];
                    // Reset before counting, so a repeated load from the reconnect button does not
                    // add to the old total.
                    countTab = 0;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        categoryDatas[i] = new CategoryData();
                        categoryDatas[i].setId(jsonObject.getInt("category_id"));
                        categoryDatas[i].setTitle(jsonObject.getString("category_name"));

                        // Categories with an id below 1 are the ones collected for the tab popup
                        // menu. The same sign test picks the see-all screen in MyAdapter.
                        if (jsonObject.getInt("category_id") < 1) {
                            countTab++;
                        }
                        // Each category's books also arrive as a string-encoded JSON array. An
                        // empty array leaves the category's book array null, which InnerAdpater
                        // counts as zero items.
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
                                bookData[j].setBookIssue(jsonObject_Sub.getString("issue"));

                                // Tag codes 1 to 4 map to the hot, new, on-TV and free badge
                                // drawables. Any other code stores null, so binding clears the
                                // badge image.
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
                categoryDatas = null;
            }

            handler.post(new OnPost());

        }

        /**
         * Main-thread end of the chain. It closes the dialog, then builds the list and the menu
         * only when at least one category arrived.
         */
        private class OnPost implements Runnable {

            @Override
            public void run() {

                // Closed before the checks, so the dialog goes away whether or not data arrived.
                progressDialog.cancel();

                if (categoryDatas != null) {
                    if (categoryDatas.length != 0) {
                        // A failed banner load still gives MyAdapter a non-null array, so row 0
                        // renders an empty slider instead of failing on bannerData.length.
                        if (bannerDatas == null) bannerDatas = new BannerData[0];
                        myAdapter = new MyAdapter(categoryDatas, bannerDatas);
                        recyclerView.setAdapter(myAdapter);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Sized from countTab. The loop below must pick exactly the categories the
                        // worker counted, using the same id-below-1 test, so that j ends equal to
                        // countTab.
                        idTab = new int[countTab];
                        nameTab = new String[countTab];
                        int j = 0;
                        for (int i = 0; i < categoryDatas.length; i++) {
                            if (categoryDatas[i].getId() < 1) {
                                idTab[j] = categoryDatas[i].getId();
                                // The title is split on the fixed title word and the last piece is
                                // kept. A title of the form prefix, word, rest becomes the word, a
                                // line break, then rest. A title without the word keeps its full
                                // text after the line break.
                                String[] indexOFMagazine = categoryDatas[i].getTitle().split("นิตยสาร");
                                nameTab[j] = "นิตยสาร\n" + indexOFMagazine[indexOFMagazine.length - 1];
                                j++;
                            }
                        }

                        // The 2 matches the type_id used in the home request.
                        fragmentTab.setPopupMenu(2, idTab, nameTab);
                    }
                }

            }
        }

    }

    /**
     * Here is my class to hold the data of a book, get and set method
     */
    public class BookData {

        /**
         * Holds one book parsed in GetBook. bookType stores the server's book_sale text, which is
         * shown as-is under the title.
         */
        private String bookName;
        private String bookThumb;
        private String bookType;
        private String bookIssue;
        /**
         * Badge chosen from the tag code, or null for no badge.
         */
        private Drawable drawableTag;
        private int bookID;
        private double bookRating;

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

        public String getBookIssue() {
            return bookIssue;
        }

        public void setBookIssue(String bookIssue) {
            this.bookIssue = bookIssue;
        }

        public Drawable getDrawableTag() {
            return drawableTag;
        }

        public void setDrawableTag(Drawable drawableTag) {
            this.drawableTag = drawableTag;
        }
    }

    /**
     * One category row. Its id also decides popup membership and which see-all screen opens;
     * bookData stays null when the server sent no books.
     */
    public class CategoryData{

        private String title;
        private BookData[] bookData;
        private int id;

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
     * One banner. LinkBanner reads banner_target and banner_web_target to choose what a tap opens.
     * banner_id is used as the book id when reading online and as the group id for banner groups.
     */
    public class BannerData {

        private int banner_id;
        private int book_page;
        private int banner_web_target;
        private int banner_target;
        private String banner_link;
        private String banner_path;
        /**
         * Holds the book_sale value. LinkBanner skips the package check when it equals F.
         */
        private String banner_sale;

        private void setBanner_id(int banner_id){
            this.banner_id = banner_id;
        }

        private int getBanner_id(){
            return banner_id;
        }

        private void setBook_page(int book_page){
            this.book_page = book_page;
        }

        private int getBook_page(){
            return book_page;
        }

        private void setBanner_link(String banner_link){
            this.banner_link = banner_link;
        }

        private String getBanner_link(){
            return banner_link;
        }

        private void setBanner_web_target(int banner_web_target){
            this.banner_web_target = banner_web_target;
        }

        private int getBanner_web_target(){
            return banner_web_target;
        }

        private void setBanner_path(String banner_path){
            this.banner_path = banner_path;
        }

        private String getBanner_path(){
            return banner_path;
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
     * Here is my class to bind the data of book to the view
     */

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Row 0 uses bannerData; row n uses categoryData[n - 1].
         */
        private CategoryData[] categoryData;
        private BannerData[] bannerData;

        /**
         * Every row inflates the same layout, which holds both the slider and the category views.
         * onBindViewHolder shows one set and hides the other.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public SliderLayout sliderLayout;
            public PagerIndicator pagerIndicator;
            public RelativeLayout relativeLayout;
            public LinearLayout line;
            public TextView category;
            public TextView seeall;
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
                // The inner list scrolls horizontally inside the vertical outer list.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                InnerrecyclerView.setLayoutManager(linearLayoutManager);

            }
        }

        public MyAdapter(CategoryData[] categoryData, BannerData[] bannerData) {
            this.categoryData = categoryData;
            this.bannerData = bannerData;
        }

        /**
         * Inflated with a null parent, so the layout parameters of the item layout's root are not
         * applied here. Row 0 sets its own when bound.
         */
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, null);

            // create ViewHolder
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, final int position) {

            // Row 0 is the banner carousel regardless of data; every other row is a category.
            if(position == 0) {

                viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                viewHolder.sliderLayout.setVisibility(View.VISIBLE);
                viewHolder.pagerIndicator.setVisibility(View.VISIBLE);
                viewHolder.category.setVisibility(View.GONE);
                viewHolder.seeall.setVisibility(View.GONE);
                viewHolder.InnerrecyclerView.setVisibility(View.GONE);

                // Cleared first because the same holder can be bound again, for example after
                // onConfigurationChanged, and slides would otherwise pile up.
                viewHolder.sliderLayout.removeAllSliders();

                Display display = getActivity().getWindowManager().getDefaultDisplay();

                // Banner aspect ratio of 583 wide by 270 high, used to scale the height from the
                // chosen width.
                int defaultBannerWidth = 583;
                int defaultBannerHeight = 270;

                int BannerWidth, BannerHeight;

                // Portrait uses the full width: a 1080-pixel-wide screen gives 1080 * 270 / 583 =
                // 500 with integer division. Landscape uses the screen height as the width and
                // centres it with a left margin: on 1920 by 1080 the banner is 1080 by 500, with a
                // margin of (1920 - 1080) / 2 = 420.
                if (display.getWidth() < display.getHeight()) {
                    BannerWidth = display.getWidth();
                    BannerHeight = BannerWidth * defaultBannerHeight / defaultBannerWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BannerWidth, BannerHeight);
                    params.setMargins(0, 0, 0, 0);
                    viewHolder.relativeLayout.setLayoutParams(params);
                } else {
                    BannerWidth = display.getHeight();
                    BannerHeight = display.getHeight() * defaultBannerHeight / defaultBannerWidth;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BannerWidth, BannerHeight);
                    params.setMargins((display.getWidth() - BannerWidth) / 2, 0, 0, 0);
                    viewHolder.relativeLayout.setLayoutParams(params);
                }


                // One slide per banner. finalI captures the index, so each click handler acts on
                // its own banner.
                for (int i = 0; i < bannerData.length; i++) {
                    TextSliderView textSliderView = new TextSliderView(getActivity());
                    final int finalI = i;
                    textSliderView
                            .image(bannerData[i].getBanner_path())
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView baseSliderView) {

                                    // A tap restarts automatic cycling before acting on the
                                    // banner.
                                    viewHolder.sliderLayout.startAutoCycle();
                                    LinkBanner(bannerData[finalI]);

                                }
                            });

                    viewHolder.sliderLayout.addSlider(textSliderView);
                }

                viewHolder.sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                // The pager indicator is attached here. It was made visible at the top of this
                // branch and is hidden again a few lines below, so row 0 ends up without it.
                viewHolder.sliderLayout.setCustomIndicator(viewHolder.pagerIndicator);
                viewHolder.sliderLayout.setCustomAnimation(new DescriptionAnimation());
                viewHolder.sliderLayout.setDuration(100);
                viewHolder.pagerIndicator.setVisibility(View.GONE);

                viewHolder.line.setVisibility(View.GONE);

            } else {

                // Category rows hide every banner view, because a holder used for row 0 can be
                // reused here.
                viewHolder.relativeLayout.setVisibility(View.GONE);
                viewHolder.sliderLayout.setVisibility(View.GONE);
                viewHolder.pagerIndicator.setVisibility(View.GONE);
                viewHolder.category.setVisibility(View.VISIBLE);
                viewHolder.seeall.setVisibility(View.VISIBLE);
                viewHolder.category.setTypeface(FontBold);
                viewHolder.seeall.setTypeface(FontBold);
                viewHolder.InnerrecyclerView.setVisibility(View.VISIBLE);

                viewHolder.category.setText(categoryData[position-1].getTitle());

                // The inner adapter is built on the single worker and attached on the main thread,
                // which is also when the Line view appears. Until then the row shows only its
                // title.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Reads categoryData[position - 1] on the worker, using the position
                        // captured at bind time.
                        final InnerAdpater innerAdpater = new InnerAdpater(categoryData[position-1].getBookData());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.InnerrecyclerView.setAdapter(innerAdpater);
                                viewHolder.InnerrecyclerView.setItemAnimator(new DefaultItemAnimator());
                                viewHolder.line.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

                // See all writes type 2, sort order new, and the category id and name into the
                // shared InitialParams. A positive id then opens CategoryMore_Fragment; zero or a
                // negative id opens More_Fragment.
                viewHolder.seeall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initialGlobal.setTypeId(2);
                        initialGlobal.setShortBy("new");
                        initialGlobal.setCategoryId(categoryData[position-1].getId());
                        initialGlobal.setCategoryName(categoryData[position-1].getTitle());

                        if (categoryData[position-1].getId() > 0) {
                            fragmentTab.addFragments(new CategoryMore_Fragment());
                        } else {
                            fragmentTab.addFragments(new More_Fragment());
                        }

                    }
                });
            }
        }

        /**
         * One extra row for the banner, so 5 categories give 6 rows.
         */
        @Override
        public int getItemCount() {
            return categoryData.length + 1;
        }
    }

    /**
     * Creating a RecyclerView.Adapter
     */

    private class InnerAdpater extends RecyclerView.Adapter<InnerAdpater.ViewHolder> {

        Boolean isSetHeight = false;
        BookData[] bookData;

        public InnerAdpater(BookData[] bookData) {
            this.bookData = bookData;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View viewBook;
            public TextView bookName;
            public ImageView bookThumb;
            public TextView bookType;
            public TextView bookIssue;
            public RatingBar bookRating;
            public ImageView bookTag;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                viewBook = itemLayoutView.findViewById(R.id.lnlView);
                bookName = (TextView) itemLayoutView.findViewById(R.id.bookName);
                bookThumb = (ImageView) itemLayoutView.findViewById(R.id.bookThumb);
                bookType = (TextView) itemLayoutView.findViewById(R.id.bookType);
                bookIssue = (TextView) itemLayoutView.findViewById(R.id.bookIssue);
                bookRating = (RatingBar) itemLayoutView.findViewById(R.id.bookRating);
                bookTag = (ImageView) itemLayoutView.findViewById(R.id.bookTag);

                bookIssue.setVisibility(View.VISIBLE);

                // Consuming every touch makes the rating bar display-only.
                bookRating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

            }
        }

        @Override
        public InnerAdpater.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inner, null);

            // create ViewHolder
            final ViewHolder viewHolder = new ViewHolder(itemLayoutView);

            final View view = itemLayoutView;
            // Posted so it runs after the item is laid out and getHeight returns a measured value.
            // While isSetHeight is false, it gives the parent list full width and the item's
            // height.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSetHeight) {
                        int viewHeight = view.getHeight();
                        parent.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight));
                    }
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(InnerAdpater.ViewHolder viewHolder, final int position) {

            viewHolder.bookName.setTypeface(FontBold);
            viewHolder.bookName.setText(bookData[position].getBookName());
            // Picasso loads the thumbnail from its URL into the image view.
            Picasso.with(getActivity()).load(bookData[position].getBookThumb()).into(viewHolder.bookThumb);
            viewHolder.bookType.setTypeface(FontNormal);
            viewHolder.bookType.setText(bookData[position].getBookType());
            viewHolder.bookIssue.setTypeface(FontNormal);
            // An empty issue text shows a placeholder label instead.
            if (!bookData[position].getBookIssue().equals("")) {
                viewHolder.bookIssue.setText(bookData[position].getBookIssue());
            } else {
                viewHolder.bookIssue.setText("Issue - ");
            }
            // Five stars at most; the server rating is shown cast to float.
            viewHolder.bookRating.setMax(5);
            viewHolder.bookRating.setRating((float) bookData[position].getBookRating());
            // A null badge, from an unknown tag code, clears any image left by a reused holder.
            viewHolder.bookTag.setImageDrawable(bookData[position].getDrawableTag());

            viewHolder.bookThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the detail only when the shared click flag is set, and clears it first
                    // so quick repeated taps do not start several detail screens.
                    if (initialGlobal.getIsClick()) {
                        initialGlobal.setIsClick(false);
                        Intent intent = new Intent(getActivity(), BookDetail_Activity.class);
                        // The book id is passed as a string extra named BookID.
                        intent.putExtra("BookID", String.valueOf(bookData[position].getBookID()));
                        startActivity(intent);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null book array, left by a category with no books, gives an empty row.
            return (null != bookData ? bookData.length : 0);
        }
    }

    /**
     * Decides what a banner tap does. Target 1 opens the link in a web view. Target 2 is an in-app
     * action chosen by banner_web_target: 1 reads the book online, 2 opens a book detail and 3
     * opens a banner group. Other combinations do nothing.
     */
    private void LinkBanner(BannerData bannerData){

        int id = bannerData.getBanner_id();
        int target = bannerData.getBanner_target();
        int app_target = bannerData.getBanner_web_target();
        String link = bannerData.getBanner_link();
        String sale = bannerData.getBanner_sale();

        // An empty link forces target 0, so the tap does nothing, even for in-app targets.
        if(link.length() == 0){
            target = 0;
        }

        if (target == 1) {
            Intent intent = new Intent(getActivity(), Banner_Webview_Activity.class);
            intent.putExtra("link", link);
            startActivity(intent);
        } else if(target == 2) {
            if (app_target == 1) {
                // Reading needs a logged-in user; without one, the login screen opens instead.
                if (UserID == null) {
                    Intent intent = new Intent(getActivity(), Login_Activity.class);
                    startActivity(intent);
                } else {
                    if (initialController.isOnline()) {

                        // Here expire being true means reading may go ahead. Books whose sale
                        // value is F skip the check; otherwise a positive result from
                        // CheckPackage_Expire allows it.
                        Boolean expire = true;
                        int valueExpire = 1;

                        if (!sale.equals("F")) {

                            valueExpire = checkPackage.CheckPackage_Expire();

                            if (valueExpire > 0) {
                                expire = true;
                            } else {
                                expire = false;
                            }
                        }

                        if (expire) {

                            // The page count is taken from the banner, so the reader gets it
                            // without another lookup.
                            final int Total_Page = bannerData.getBook_page();
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            initialGlobal.getExecutorService().submit(new Runnable() {
                                @Override
                                public void run() {

                                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                                    // The banner id is sent as the book id. The device id from
                                    // TelephonyManager is sent under the mac_address key.
                                    postParameters.add(new BasicNameValuePair("user_id", String.valueOf(UserID)));
                                    postParameters.add(new BasicNameValuePair("book_id", String.valueOf(id)));
                                    postParameters.add(new BasicNameValuePair("action", "read_online"));
                                    postParameters.add(new BasicNameValuePair("platform", "Android"));

                                    try {
                                        final TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                        String macAddress = String.valueOf(mngr.getDeviceId());
                                        postParameters.add(new BasicNameValuePair("mac_address", macAddress));
                                        String res = CustomHttpClient.executeHttpPost("https://www.shopsite.example/application-download_pdf_v1", postParameters);
                                        JSONArray jsonArray = new JSONArray(res);
                                        final JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        // Back on the main thread, the dialog is closed and the
                                        // reader opens with the path, name and book name from the
                                        // first object in the response.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The screen may be gone (rebuilt) while the request ran.
                                                if (getActivity() == null || !isAdded()) return;
                                                try {
                                                    progressDialog.cancel();
                                                    Intent intent = new Intent(getActivity(), ReadOnline_Activity.class);
                                                    intent.putExtra("BookID", String.valueOf(id));
                                                    intent.putExtra("TotalPage", String.valueOf(Total_Page));
                                                    intent.putExtra("Path", String.valueOf(jsonObject.get("path")));
                                                    intent.putExtra("Name", String.valueOf(jsonObject.get("name")));
                                                    intent.putExtra("BookName", String.valueOf(jsonObject.get("book_name")));
                                                    startActivity(intent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // When the request or parsing fails, this only closes the
                                        // dialog on the main thread and shows no message.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                            }
                                        });
                                    }

                                }
                            });

                        } else {

                            // A zero result shows the package dialog. A negative result goes to
                            // CheckPackage's date-mismatch handling.
                            if (valueExpire == 0) {
                                alertDialogCustom.DialogPackage();
                            } else {
                                checkPackage.DateNotMatch();
                            }
                        }

                    } else {
                        // Offline, it shows a toast with text from resources and starts nothing.
                        ToastDialogCustom toastDialogCustom = new ToastDialogCustom(getActivity());
                        toastDialogCustom.ToastDialog(getActivity().getResources().getString(R.string.toast_changePassword_5));
                    }
                }
            } else if (app_target == 2) {
                // Only banners with a positive id act, and only when the shared click flag is set,
                // which is cleared first.
                if (id > 0) {
                    if (initialGlobal.getIsClick()) {
                        initialGlobal.setIsClick(false);
                        Intent intent = new Intent(getActivity(), BookDetail_Activity.class);
                        // Here the link text itself, not the banner id, is passed as BookID.
                        intent.putExtra("BookID", link);
                        startActivity(intent);
                    }
                }
            } else if (app_target == 3) {
                if (id > 0) {
                    if (initialGlobal.getIsClick()) {
                        initialGlobal.setIsClick(false);
                        Intent intent = new Intent(getActivity(), BannerGroup_Activity.class);
                        // The id is passed as an int extra, unlike the string BookID extras
                        // elsewhere.
                        intent.putExtra("BannerID", id);
                        startActivity(intent);
                    }
                }

            }
        }
    }

    /**
     * Keeps each slide's description layout hidden at every step of a transition, so only the
     * banner image shows. Slides without that layout are left alone.
     */
    public class DescriptionAnimation implements BaseAnimationInterface {

        @Override
        public void onPrepareCurrentItemLeaveScreen(View current) {
            View descriptionLayout = current.findViewById(R.id.description_layout);
            if(descriptionLayout!=null){
                current.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPrepareNextItemShowInScreen(View next) {
            View descriptionLayout = next.findViewById(R.id.description_layout);
            if(descriptionLayout!=null){
                next.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCurrentItemDisappear(View view) {
            View descriptionLayout = view.findViewById(R.id.description_layout);
            if(descriptionLayout!=null){
                view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNextItemAppear(View view) {
            View descriptionLayout = view.findViewById(R.id.description_layout);
            if(descriptionLayout!=null){
                view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Reports row 0 as removed and then reinserted, so the recycler rebinds it, recomputing the
     * banner size and slides for the new orientation. The item count does not change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myAdapter != null) {
            myAdapter.notifyItemRemoved(0);
            myAdapter.notifyItemInserted(0);
        }
    }
}
