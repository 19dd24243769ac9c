/*
 * Shows a scrollable list of purchasable packages and sends a tapped row to the matching purchase
 * screen. On creation it logs a screen view and builds the list with a fixed first row. It then
 * shows a progress dialog and submits GetPackage to the application's shared executor. GetPackage
 * fetches and parses the package JSON off the main thread, then posts OnPost, which dismisses the
 * dialog and appends the parsed rows. A tap is routed by its position and by the prefix of the
 * row's product id. Users whose stored id is not above zero are sent to login after the
 * destination is recorded on the application object.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Package_Activity extends Activity implements View.OnClickListener {

    /**
     * Application object cast from getApplication(); it supplies the tracker and the executor, and
     * setCurrentPage stores on it the destination of a user who is not signed in.
     */
    private InitialParams initialParams;
    private View lnlPackage6, actionBar;
    private TextView pageTxt;
    private Tracker mTracker;

    private SharedPreferences sharedPreferences;
    public String MainKEY = "mBookStore";

    /**
     * Stays 0 when the preferences hold no "user_id"; the tap handler treats any value not above 0
     * as not signed in.
     */
    private int user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_activity);

        initialParams = (InitialParams) getApplication();

        /**
         * Set Screen Height and Width
         **/
        initialParams.setScreenDensity(this);

        initialParams.setIsOpen_QRCode(true);

        mTracker = initialParams.getDefaultTracker();
        mTracker.setScreenName("Page - Package");
        // A screen view is reported by setting the screen name and then sending a hit; the tap
        // handler reuses this tracker the same way for each destination.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());

        initialView();

        new ActionBar(this, actionBar, false, false, false, false, getResources().getString(R.string.btn_Package));

        sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        // Read after initialView, but the tap listener reads user_id only when a row is tapped, by
        // which time this line has run. The id is stored as a string, so a missing key gives "0",
        // and a non-numeric value makes parseInt throw.
        user_id = Integer.parseInt(sharedPreferences.getString("user_id", "0"));
    }

    private ProgressDialog pd;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private String dpi, size;

    private void initialView() {
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);

        actionBar = findViewById(R.id.action_bar);
        pageTxt = (TextView) actionBar.findViewById(R.id.pageTxt);
        pageTxt.setTypeface(FontBold);


        // Placeholder row at index 0: the adapter draws the fixed first-row block for position 0
        // and the tap handler maps it to the SMS screen, so fetched packages start at index 1.
        list.add(new Package_List(0, null, null, null, null, null));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The dialog stays up until OnPost dismisses it, which happens whether or not the fetch
        // succeeded.
        pd = ProgressDialog.show(Package_Activity.this, "", getResources().getString(R.string.downloading), true);
        pd.show();

        // The adapter holds this same list object, so OnPost's addAll followed by
        // notifyDataSetChanged is enough to show the new rows.
        adapter = new Package_Adapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // Row 0 is the placeholder and opens the SMS package screen whether or not
                        // the user is signed in.
                        if (position == 0) {

                            mTracker.setScreenName("Package - SMS");
                            mTracker.send(new HitBuilders.ScreenViewBuilder()
                                    .build());

                            Intent intent = new Intent(Package_Activity.this, Package_SMS_Activity.class);
                            startActivity(intent);
                            // finish removes this list from the back stack, so leaving the next
                            // screen does not come back here.
                            finish();

                        } else {

                            // indexOf returning 0 means the product id starts with the prefix:
                            // "MCARD01" gives 0 and opens the card screen, while "XMCARD" gives 1
                            // and falls through to the generic form.
                            int index_mbook = String.valueOf(list.get(position).getProduct_id()).indexOf("MCARD");
                            int index_doonung = String.valueOf(list.get(position).getProduct_id()).indexOf("2CARD");

                            if (user_id > 0) {

                                if (index_mbook == 0) {

                                    mTracker.setScreenName("Package - " + "MCARD");
                                    mTracker.send(new HitBuilders.ScreenViewBuilder()
                                            .build());

                                    Intent intent = new Intent(Package_Activity.this, Package_Card_Activity.class);
                                    startActivity(intent);
                                    finish();

                                } else if (index_doonung == 0) {

                                    mTracker.setScreenName("Package - " + "2CARD");
                                    mTracker.send(new HitBuilders.ScreenViewBuilder()
                                            .build());

                                    Intent intent = new Intent(Package_Activity.this, Package_JoinCard_Activity.class);
                                    // The join-card screen gets only the package detail as its
                                    // title; the card screen gets no extras at all.
                                    intent.putExtra("txt_title", list.get(position).getPackage_detail());
                                    startActivity(intent);
                                    finish();

                                } else {

                                    mTracker.setScreenName("Package - " + list.get(position).getPackage_name());
                                    mTracker.send(new HitBuilders.ScreenViewBuilder()
                                            .build());

                                    Intent intent = new Intent(Package_Activity.this, Package_Form_Activity.class);
                                    // Each value goes through String.valueOf, so a null field
                                    // arrives as the text "null"; the price arrives as the text
                                    // GetPackage already built.
                                    intent.putExtra("product_id", String.valueOf(list.get(position).getProduct_id()));
                                    intent.putExtra("package_id", String.valueOf(list.get(position).getPackage_id()));
                                    intent.putExtra("package_name", String.valueOf(list.get(position).getPackage_name()));
                                    intent.putExtra("package_detail", String.valueOf(list.get(position).getPackage_detail()));
                                    intent.putExtra("package_price", String.valueOf(list.get(position).getPackage_price()));
                                    intent.putExtra("thumb_image", String.valueOf(list.get(position).getThumb_image()));
                                    startActivity(intent);
                                    finish();

                                }

                            } else {

                                // Without a signed-in user, the destination and its values are
                                // stored with setCurrentPage and the login screen opens instead;
                                // both card screens are recorded with six empty strings.
                                if (index_mbook == 0) {

                                    initialParams.setCurrentPage(Package_Card_Activity.class, "", "", "", "", "", "");

                                } else if (index_doonung == 0) {

                                    initialParams.setCurrentPage(Package_JoinCard_Activity.class, "", "", "", "", "", "");

                                } else {

                                    initialParams.setCurrentPage(Package_Form_Activity.class,
                                            String.valueOf(list.get(position).getProduct_id()),
                                            String.valueOf(list.get(position).getPackage_id()),
                                            String.valueOf(list.get(position).getPackage_name()),
                                            String.valueOf(list.get(position).getPackage_detail()),
                                            String.valueOf(list.get(position).getPackage_price()),
                                            String.valueOf(list.get(position).getThumb_image()));

                                }

                                Intent intent = new Intent(Package_Activity.this, Login_Activity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                })
        );

        // Submitted only after pd, adapter and the listener exist, because OnPost uses pd and
        // adapter.
        initialParams.getExecutorService().submit(new GetPackage());

    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there and may touch views.
     */
    private Handler handler = new Handler();
    private String response = null;
    private ArrayList<Package_List> list = new ArrayList<>();

    private class GetPackage implements Runnable {
        /**
         * Rows are collected here on the worker thread and handed over only in OnPost, so the
         * adapter's list changes only on the main thread.
         */
        private final ArrayList<Package_List> packages = new ArrayList<>();

        @Override
        public void run() {

            try {

                // A null response skips parsing, leaving only the placeholder row.
                response = CustomHttpClient.executeHttpGet("http://www.store-api.example/application-package?params=" + "package");

                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);

                    // Each element must carry all six keys with matching types, or a JSON
                    // exception ends the loop; rows parsed before it stay in packages and are
                    // still shown.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int package_id = jsonObject.getInt("package_id");
                        String product_id = jsonObject.getString("product_id");
                        String package_name = jsonObject.getString("package_name");
                        String package_detail = jsonObject.getString("package_detail");
                        float package_price = (float) jsonObject.getDouble("package_price");
                        String thumb_image = jsonObject.getString("thumb_image");

                        Log.d("thumb_image", "" + thumb_image);

                        // The price becomes display text with a fixed prefix and suffix around the
                        // float; 99 in the JSON prints as "99.0", because float concatenation
                        // keeps at least one decimal.
                        String strPrice = "ราคาเพียง " + package_price + " บาท";
                        packages.add(new Package_List(package_id, product_id, package_name, package_detail, strPrice, thumb_image));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after success and after a caught exception alike, so the progress dialog is
            // dismissed in both cases.
            handler.post(new OnPost());
        }

        private class OnPost implements Runnable {
            @Override
            public void run() {

                pd.dismiss();

                list.addAll(packages);
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onClick(View v) {

        // Ids of the views in the fixed first-row block; any of them leads to the SMS package
        // screen, the same as tapping row 0.
        if (v.getId() == R.id.imgPackage6 ||
                v.getId() == R.id.lnl6Bath ||
                v.getId() == R.id.txtName6 ||
                v.getId() == R.id.txtPrice6 ||
                v.getId() == R.id.txtDescription6) {

            Intent intent = new Intent(Package_Activity.this, Package_SMS_Activity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog if the screen closes while the fetch is still running; pd
        // is set in initialView during onCreate.
        pd.dismiss();
        super.onDestroy();
    }

}
