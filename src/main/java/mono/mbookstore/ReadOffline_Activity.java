/*
 * Hooks into the PDF reader screen it extends. newPageAdapter, called during super.onCreate,
 * records the book id and page count and opens one MuPDF core, which the page adapter, the
 * thumbnail loader and page capture all share. onCreate then jumps to the saved page and onPause
 * saves the current one. Both convert between 1-based pages and view indices, for single pages in
 * portrait and two-page spreads in landscape.
 */
package mono.mbookstore;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.artifex.mupdfdemo.Mode;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageView;

import mono.database.LastReadData;
import utils.FileCache;

/**
 * Offline PDF reader: ReadOnlinePDF_Activity's screen over the one downloaded PDF of the book
 * (extras BookID, BookName, TotalPage), with the last page read kept as Read_Activity does.
 */
public class ReadOffline_Activity extends ReadOnlinePDF_Activity {

    private MuPDFCore core;
    private ImageLoaderPDF imageLoaderPDF;
    private LastReadData lastReadData;
    private int BookID;
    private int TotalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved last-read page is 1-based; in landscape page p is in spread p/2.
        lastReadData = new LastReadData(this);
        // Runs after super.onCreate, so BookID was already set by newPageAdapter; with no stored
        // user the lookup uses user 0. Data[2] holds the page.
        String[] Data = lastReadData.Select_LastRead(
                Integer.parseInt(getSharedPreferences(MainKEY, Context.MODE_PRIVATE).getString("user_id", "0")), BookID);
        if (Data != null) {
            int focusPage = Integer.parseInt(Data[2]);
            // Example: saved page 5 opens spread 2 in landscape (zero-based pages 3 and 4, which
            // are pages 4 and 5) or view 4 in portrait.
            muPDFReaderView.setDisplayedViewIndex(isLandscape() ? focusPage / 2 : focusPage - 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        String user_id = getSharedPreferences(MainKEY, Context.MODE_PRIVATE).getString("user_id", null);
        // Nothing is saved when no user id is stored.
        if (user_id != null) {
            int index = muPDFReaderView.getDisplayedViewIndex();
            // Inverse of the jump in onCreate: landscape spread 2 saves page 4, its left page,
            // which reopens as 4/2 = spread 2. Spread 0 holds only the first page and saves 1.
            int page = !isLandscape() ? index + 1 : (index == 0 ? 1 : index * 2);
            lastReadData.add(Integer.parseInt(user_id), BookID, page);
        }
    }

    /**
     * Called from super.onCreate: opens the downloaded file (FileCache.MakeFile page 1).
     */
    @Override
    protected MuPDFSplitPageAdapter newPageAdapter(String[] filepath, int BookID) {
        this.BookID = BookID;
        // Page count that pagesAt uses to find a short last spread.
        TotalPage = filepath.length;

        // core must exist before the thumbnail loader and the adapter below use it.
        core = openFile(this, new FileCache().MakeFile(this, BookID, 1).getAbsolutePath());

        imageLoaderPDF = new ImageLoaderPDF(this, core);

        return new OfflinePageAdapter(filepath, BookID);
    }

    @Override
    protected void showThumb(ImageView imageView, int page, int height, int width) {
        // page is 1-based here; the loader takes a zero-based index.
        imageLoaderPDF.DisplayContentOffline(imageView, BookID, page - 1, true, height, width);
    }

    @Override
    protected Bitmap capturePage() {
        // Renders the page or pages of the displayed view at the width and height core.getPageSize
        // reports for each.
        int[] pages = pagesAt(muPDFReaderView.getDisplayedViewIndex(), isLandscape());

        Bitmap[] bitmaps = new Bitmap[pages.length];
        int width = 0;
        int height = 0;
        for (int i = 0; i < pages.length; i++) {
            PointF size = core.getPageSize(pages[i]);
            bitmaps[i] = core.drawPage(pages[i], (int) size.x, (int) size.y, 0, 0, (int) size.x, (int) size.y, Mode.NORMAL);
            width += bitmaps[i].getWidth();
            height = Math.max(height, bitmaps[i].getHeight());
        }
        if (bitmaps.length == 1) {
            return bitmaps[0];
        }

        // Two pages sit side by side, with height the taller of the two: two 595 by 842 pages give
        // a 1190 by 842 bitmap, the second drawn at x = 595.
        Bitmap spread = Bitmap.createBitmap(width, height, bitmaps[0].getConfig());
        Canvas canvas = new Canvas(spread);
        canvas.drawBitmap(bitmaps[0], 0, 0, null);
        canvas.drawBitmap(bitmaps[1], bitmaps[0].getWidth(), 0, null);
        return spread;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Zero-based pages of a view, as MuPDFSplitPageAdapter maps them: spread k > 0 holds pages
     * 2k-1 and 2k, and the last spread of an even-length book holds only page 2k-1.
     */
    private int[] pagesAt(int position, boolean doubleMode) {
        if (!doubleMode || position == 0) {
            return new int[]{position};
        } else if (position * 2 >= TotalPage) {
            return new int[]{(position * 2) - 1};
        }
        return new int[]{(position * 2) - 1, position * 2};
    }

    /**
     * Pages of the one open core; a spread is two page views side by side.
     */
    private class OfflinePageAdapter extends MuPDFSplitPageAdapter {

        OfflinePageAdapter(String[] filePath, int BookID) {
            super(ReadOffline_Activity.this, filePath, BookID);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            int[] pages = pagesAt(position, DoubleMode);
            // A single page fills the parent; each page of a spread gets half the width and an
            // equal layout weight.
            if (pages.length == 1) {
                return pageView(pages[0], new Point(parent.getWidth(), parent.getHeight()));
            }

            LinearLayout spread = new LinearLayout(context);
            for (int page : pages) {
                spread.addView(pageView(page, new Point(parent.getWidth() / 2, parent.getHeight())),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            return spread;
        }

        private MuPDFPageView pageView(int page, Point size) {
            MuPDFPageView pageView = new MuPDFPageView(context, core, size);
            // Indices at or past the core's page count get a blank view.
            if (page < core.countPages()) {
                pageView.setPage(page, core.getPageSize(page), Mode);
            } else {
                pageView.blank(page);
            }
            return pageView;
        }
    }
}
