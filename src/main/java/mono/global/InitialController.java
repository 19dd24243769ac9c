/*
 * Wraps a context to give connectivity checks, a device label, and converters that turn server
 * rows (String[][]) into list items appended to the caller's list. Its two static helpers shorten
 * a TextView to a number of lines and add a clickable label to expand or collapse it.
 * makeTextViewResizable waits for layout and rewrites the text. addClickablePartTextViewResizable
 * adds a span that, on click, restores the full text kept in the view's tag and calls
 * makeTextViewResizable again in the opposite mode.
 */
package mono.global;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;

import mono.mbookstore.History_List;
import mono.mbookstore.MyLibrary_List;
import mono.mbookstore.R;

import utils.Utils;

/**
 * Shared checks and list builders used by the screens.
 */

public class InitialController {
    /**
     * Used by the connectivity checks and to load the free-rank drawable, and held for the
     * controller's whole lifetime.
     */
    private Context mContext;

    public InitialController(Context mContext) {

        this.mContext = mContext;
    }

    /**
     * Both online checks delegate to the same Utils call, so they always give the same answer.
     */
    public boolean isOnline() {
        return Utils.isConnectInternet(mContext);
    }

    public boolean isNetworkAvailable() {
        return Utils.isConnectInternet(mContext);
    }

    public static boolean isEmailValid(String email) {
        return Utils.isEmailValid(email);
    }

    /**
     * The manufacturer and the model, joined by one space.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Rows of DownloadData.Select_Shelf from start to end (exclusive; -1 = all rows).
     */
    public ArrayList<MyLibrary_List> ReadLibrary_toAdapter(String[][] arrData, ArrayList<MyLibrary_List> list, int start, int end) {
        // An end of -1 means read to the last row. Any other end is used as given, so start up to
        // end-1 must be valid row indices.
        if (end == -1) {
            end = arrData.length;
        }
        for (int i = start; i < end; i++) {
            String[] row = arrData[i];
            // Column 6 is the rank code. Only "F" gets the free-rank badge; every other value gets
            // no drawable.
            Drawable rank = "F".equals(row[6]) ? mContext.getResources().getDrawable(R.drawable.rank_free) : null;
            // Columns 0, 4 and 3 must parse as ints. If one does not, NumberFormatException stops
            // the loop, and the rows before it stay in the list. Column 5 is true only for "true"
            // in any letter case, and the ninth argument is always false.
            list.add(new MyLibrary_List(Integer.parseInt(row[0]), row[1], row[2], rank, Integer.parseInt(row[4]), Integer.parseInt(row[3]),
                    row[6], "true".equalsIgnoreCase(row[5]), false, row[7], row[8]));
        }
        return list;
    }

    /**
     * Rows of DownloadData.Select_OderHistory.
     */
    public ArrayList<History_List> ReadHistory_toAdapter(String[][] arrData, ArrayList<History_List> list) {
        // Columns 0 and 4 are parsed as ints, and column 3 is true only for "true" in any letter
        // case. An empty array leaves the list unchanged.
        for (String[] row : arrData) {
            list.add(new History_List(Integer.parseInt(row[0]), row[1], row[2], "true".equalsIgnoreCase(row[3]), Integer.parseInt(row[4]), row[5]));
        }
        return list;
    }

    public static  void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text goes into the tag only once, so later expand and collapse calls restore
        // the original text, not a shortened text with a label.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line breaks are only known after layout, so the rewrite waits for the next global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removing the listener first makes it run only once. Otherwise the re-layout
                // caused by setText would shorten the text again.
                obs.removeGlobalOnLayoutListener(this);
                // A maxLine of 0 keeps only the first line, cut back so that a space and the label
                // follow it.
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The kept text is re-parsed with Html.fromHtml before the span is added.
                    // LinkMovementMethod is what lets the span receive clicks.
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // If the label text is not found in the parsed string, no span is added and the view stays
        // unclickable.
        if (str.contains(spanableText)) {
            // The span covers the first place where the label text occurs.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With viewMore true the click expands: it restores the full text and labels
                    // it "View Less" with maxLine -1. With false it collapses back to three lines
                    // labelled "View More".
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, "View More", true);
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);
        }
        return ssb;
    }
}
