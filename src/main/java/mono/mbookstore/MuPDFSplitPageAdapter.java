/*
 * Shows a book's pages as a list of MuPDF page views, one PDF page per position or, in double
 * mode, two pages joined side by side. getView maps a position to one or two cache files from
 * FileCache and opens them with MuPDFCore when they exist. It reads the page size on a background
 * executor and posts setPage back through a Handler. When a file is missing or opens with no
 * pages, the view first shows a bundled sample PDF as a placeholder. The matching URLs from
 * filePath are then downloaded on a second single-thread executor, and the same view is refreshed
 * in place with the downloaded pages.
 */
package mono.mbookstore;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.FileCache;

public class MuPDFSplitPageAdapter extends BaseAdapter {
    Context context;
    /**
     * Passed as the third argument to setPage. The posted runnables read it when they run, not
     * when getView was called.
     */
    int Mode = 0;
    /**
     * One URL per book page, indexed by page number. getView turns positions into indexes of this
     * array.
     */
    String[] filePath;
    int BookID;
    FileCache fileCache;
    /**
     * Changes both getCount and how a position maps to page numbers.
     */
    boolean DoubleMode = false;
    /**
     * A single worker thread, so page downloads run one at a time in the order getView queued
     * them.
     */
    ExecutorService executorServiceDownload = Executors.newSingleThreadExecutor();
    /**
     * Created with no arguments, so it posts to the Looper of the thread that builds the adapter.
     * Downloaded pages are applied to their views through it.
     */
    Handler handlerDownload = new Handler();

    public MuPDFSplitPageAdapter(Context context, String[] filePath, int BookID) {
        this.context = context;
        this.filePath = filePath;
        this.fileCache = new FileCache();
        this.BookID = BookID;
    }

    @Override
    public int getCount() {
        // Page 0 stands alone and every later position holds two pages. With 5 pages double mode
        // gives 5/2+1 = 3 positions (0, 1–2, 3–4). With 4 pages it also gives 3 positions (0, 1–2,
        // 3).
        return (DoubleMode) ? ((filePath.length / 2) + 1) : filePath.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View itemView, final ViewGroup parent) {
        // Holds the core and the view so the anonymous runnables can swap in a new core after a
        // download while still sharing the same view.
        final Tools tools = new Tools(null, null);
        File file = null;
        File file2x = null;
        boolean hasFile = false;
        // Position 0 is always page 0. In double mode, position p covers pages 2p-1 and 2p; for
        // example, p = 2 loads pages 3 and 4.
        if (position != 0 && DoubleMode) {
            // With an even page count the last position has only one real page. For example, with
            // 4 pages, position 2 loads page 3 alone, because a page 4 would be past the end of
            // filePath.
            if (filePath.length % 2 == 0 && position == filePath.length / 2 && DoubleMode) {
                file = fileCache.MakeFileCache(context, BookID, (position * 2) - 1);
            } else {
                file = fileCache.MakeFileCache(context, BookID, (position * 2) - 1);
                file2x = fileCache.MakeFileCache(context, BookID, (position * 2));
            }
        } else
            file = fileCache.MakeFileCache(context, BookID, position);

        // hasFile ends true only when the first file exists and, if a second file was expected,
        // that one exists too.
        if (file != null && file.isFile()) {
            hasFile = true;
            if (file2x != null && file2x.isFile()) {
                hasFile = true;
            } else if (file2x != null && !file2x.isFile()) {
                hasFile = false;
            }
        }

        if (hasFile) {
            Log.e("hasFile", String.valueOf(position) + " " + String.valueOf(hasFile) + " " + String.valueOf(file.length()));
            try {
                // A null file2x means a single page; otherwise the core is built from both files
                // and put in double mode.
                if (file != null && file2x == null) {
                    tools.muPDFCore = new MuPDFCore(context, file.getAbsolutePath());
                    tools.muPDFCore.setDoubleMode(false);
                } else if (file != null && file2x != null) {
                    tools.muPDFCore = new MuPDFCore(context, file.getAbsolutePath(), file2x.getAbsolutePath());
                    tools.muPDFCore.setDoubleMode(true);
                }
                // Protected documents are opened with the fixed password before any page is
                // counted or measured.
                if (tools.muPDFCore.needsPassword()) {
                    tools.muPDFCore.authenticatePassword("erotsbookm");
                }
                // Set before countPages so the count reflects split handling.
                tools.muPDFCore.setSplitPDF(true);
                // A cached file that opens with zero pages is treated like a missing one: it gets
                // the placeholder and is downloaded again over the top.
                if (tools.muPDFCore.countPages() > 0) {
                    tools.muPDFPageView = new MuPDFPageView(context, tools.muPDFCore, new Point(parent.getWidth(), parent.getHeight()));
                    // The page stays blank until the page size, which is read off the UI thread,
                    // is posted back for setPage.
                    tools.muPDFPageView.blank(0);
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            final PointF pointF = tools.muPDFCore.getPageSize(0);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tools.muPDFPageView.setPage(0, pointF, Mode);
                                }
                            });
                        }
                    });
                } else {
                    // The sample PDF is copied from assets into the app's files directory once,
                    // then reused as the placeholder for every page still loading.
                    Log.e("Error", "Error");
                    ContextWrapper contextWrapper = new ContextWrapper(context);
                    File SAMPLE = new File(contextWrapper.getFilesDir().getPath(), "SAMPLE.PDF");
                    if (!SAMPLE.isFile()) {
                        try {
                            AssetManager assetManager = context.getAssets();
                            InputStream in = assetManager.open("sample.pdf");
                            OutputStream out = new FileOutputStream(SAMPLE);
                            // The asset is copied in chunks the size of in.available(), until a
                            // read returns zero or less.
                            byte[] buffer = new byte[in.available()];
                            int read = 0;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            out.close();
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Gives the list a real view to show now; the download task later calls
                        // refresh on this same object.
                        tools.muPDFCore = new MuPDFCore(context, SAMPLE.getAbsolutePath());
                        tools.muPDFCore.setSplitPDF(true);
                        tools.muPDFCore.countPages();
                        tools.muPDFPageView = new MuPDFPageView(context, tools.muPDFCore, new Point(parent.getWidth(), parent.getHeight()));
                        tools.muPDFPageView.blank(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Final copies are made so the anonymous Runnable can capture the target
                    // files.
                    final File finalFile2x = file2x;
                    final File finalFile = file;
                    executorServiceDownload.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                URL url = null;
                                URL url2x = null;
                                // Repeats the position-to-page mapping from the top of getView, so
                                // each URL index matches the cache file chosen there.
                                if (position != 0 && DoubleMode) {
                                    if (filePath.length % 2 == 0 && position == filePath.length / 2 && DoubleMode) {
                                        url = new URL(filePath[(position * 2) - 1]);
                                    } else {
                                        url = new URL(filePath[(position * 2) - 1]);
                                        url2x = new URL(filePath[(position * 2)]);
                                    }
                                } else
                                    url = new URL(filePath[position]);

                                if (url != null && finalFile != null) {
                                    URLConnection conection = url.openConnection();
                                    conection.connect();
                                    // Streams the response into the cache file in 1 KB chunks,
                                    // overwriting whatever the file held before.
                                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                                    OutputStream output = new FileOutputStream(finalFile);
                                    byte data[] = new byte[1024];
                                    int count;
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                }
                                if ((url2x != null && finalFile2x != null)) {
                                    URLConnection conection = url2x.openConnection();
                                    conection.connect();
                                    InputStream input = new BufferedInputStream(url2x.openStream(), 8192);
                                    OutputStream output = new FileOutputStream(finalFile2x);
                                    byte data[] = new byte[1024];
                                    int count;
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                }
                                // Once the downloads finish, the core is reopened with the same
                                // single or double rule used for cached files.
                                if (finalFile != null && finalFile2x == null) {
                                    tools.muPDFCore = new MuPDFCore(context, finalFile.getAbsolutePath());
                                    tools.muPDFCore.setDoubleMode(false);
                                } else if (finalFile != null && finalFile2x != null) {
                                    tools.muPDFCore = new MuPDFCore(context, finalFile.getAbsolutePath(), finalFile2x.getAbsolutePath());
                                    tools.muPDFCore.setDoubleMode(true);
                                }
                                if (tools.muPDFCore.needsPassword()) {
                                    tools.muPDFCore.authenticatePassword("erotsbookm");
                                }
                                tools.muPDFCore.setSplitPDF(true);
                                tools.muPDFCore.countPages();
                                final PointF pointF = tools.muPDFCore.getPageSize(0);
                                // refresh swaps the new core into the view that was already
                                // returned, so the list updates without calling getView again. The
                                // parent size is read when the post runs.
                                handlerDownload.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tools.muPDFPageView.refresh(context, tools.muPDFCore, new Point(parent.getWidth(), parent.getHeight()));
                                        tools.muPDFPageView.blank(0);
                                        tools.muPDFPageView.setPage(0, pointF, Mode);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed or partial download is not kept as the cached page.
                                finalFile.delete();
                                if (finalFile2x != null) finalFile2x.delete();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A cached page that cannot be opened is dropped and loaded again.
                if (file.delete()) return getView(position, itemView, parent);
            }
        } else {
            // No usable cache file: show the placeholder and queue the download, just as in the
            // zero-page case.
            ContextWrapper contextWrapper = new ContextWrapper(context);
            File SAMPLE = new File(contextWrapper.getFilesDir().getPath(), "SAMPLE.PDF");
            if (!SAMPLE.isFile()) {
                try {
                    AssetManager assetManager = context.getAssets();
                    InputStream in = assetManager.open("sample.pdf");
                    OutputStream out = new FileOutputStream(SAMPLE);
                    byte[] buffer = new byte[in.available()];
                    int read = 0;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                tools.muPDFCore = new MuPDFCore(context, SAMPLE.getAbsolutePath());
                tools.muPDFCore.setSplitPDF(true);
                tools.muPDFCore.countPages();
                tools.muPDFPageView = new MuPDFPageView(context, tools.muPDFCore, new Point(parent.getWidth(), parent.getHeight()));
                tools.muPDFPageView.blank(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final File finalFile2x = file2x;
            final File finalFile = file;
            executorServiceDownload.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = null;
                        URL url2x = null;
                        if (position != 0 && DoubleMode) {
                            // Same mapping as getView's start; in double mode an even page count
                            // leaves the last position with a single URL.
                            if (filePath.length % 2 == 0 && position == filePath.length / 2 && DoubleMode) {
                                url = new URL(filePath[(position * 2) - 1]);
                            } else {
                                url = new URL(filePath[(position * 2) - 1]);
                                url2x = new URL(filePath[(position * 2)]);
                            }
                        } else
                            url = new URL(filePath[position]);

                        // The target file was created by FileCache for this position, so a
                        // completed download makes the next getView hit the cache.
                        if (url != null && finalFile != null) {
                            URLConnection conection = url.openConnection();
                            conection.connect();
                            InputStream input = new BufferedInputStream(url.openStream(), 8192);
                            OutputStream output = new FileOutputStream(finalFile);
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            output.close();
                            input.close();
                        }
                        if ((url2x != null && finalFile2x != null)) {
                            URLConnection conection = url2x.openConnection();
                            conection.connect();
                            InputStream input = new BufferedInputStream(url2x.openStream(), 8192);
                            OutputStream output = new FileOutputStream(finalFile2x);
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            output.close();
                            input.close();
                        }
                        if (finalFile != null && finalFile2x == null) {
                            tools.muPDFCore = new MuPDFCore(context, finalFile.getAbsolutePath());
                            tools.muPDFCore.setDoubleMode(false);
                        } else if (finalFile != null && finalFile2x != null) {
                            tools.muPDFCore = new MuPDFCore(context, finalFile.getAbsolutePath(), finalFile2x.getAbsolutePath());
                            tools.muPDFCore.setDoubleMode(true);
                        }
                        if (tools.muPDFCore.needsPassword()) {
                            tools.muPDFCore.authenticatePassword("erotsbookm");
                        }
                        tools.muPDFCore.setSplitPDF(true);
                        tools.muPDFCore.countPages();
                        // The page size is read on the download thread, so the posted UI runnable
                        // only rebuilds the view.
                        final PointF pointF = tools.muPDFCore.getPageSize(0);
                        handlerDownload.post(new Runnable() {
                            @Override
                            public void run() {
                                tools.muPDFPageView.refresh(context, tools.muPDFCore, new Point(parent.getWidth(), parent.getHeight()));
                                tools.muPDFPageView.blank(0);
                                tools.muPDFPageView.setPage(0, pointF, Mode);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed or partial download is not kept as the cached page.
                        finalFile.delete();
                        if (finalFile2x != null) finalFile2x.delete();
                    }
                }
            });
        }
        // The view may be a cached page still waiting on setPage, or the placeholder that a
        // download task will refresh.
        return tools.muPDFPageView;
    }

    /**
     * Used only to measure pages of cached files. Because it is separate from the download
     * executor, a cached page never waits in the queue behind a download.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Handler handler = new Handler();

    /**
     * Affects every render that runs after this call, including runnables already posted, because
     * they read the field when they run.
     */
    public void setMode(int Mode) {
        this.Mode = Mode;
    }

    public int getMode() {
        return this.Mode;
    }

    /**
     * Changes getCount and which files each position loads, so views built before and after the
     * change may cover different pages.
     */
    public void setDoubleMode(boolean DoubleMode) {
        this.DoubleMode = DoubleMode;
    }

    /**
     * A mutable pair of core and view, shared between getView and the runnables it queues, so
     * either one can be replaced later.
     */
    public class Tools {
        MuPDFCore muPDFCore;
        MuPDFPageView muPDFPageView;

        public Tools(MuPDFCore muPDFCore, MuPDFPageView muPDFPageView) {
            this.muPDFCore = muPDFCore;
            this.muPDFPageView = muPDFPageView;
        }
    }

}
