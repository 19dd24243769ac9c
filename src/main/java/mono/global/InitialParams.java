/*
 * Acts as the Application object that screens share for state kept for the life of the process.
 * One screen stores a value through a setter and another reads it back through the getter. The
 * library row arrays must first be sized by their create methods before any indexed setter can
 * write to them. Screen size must be read with readScreenSize before getScreenSize reflects the
 * device; density, in contrast, is read fresh on each getScreenDPI call. Only the tracker getter
 * is synchronized. Background work can be queued on the single-thread executor.
 */
package mono.global;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mono.mbookstore.Category_List;
import mono.mbookstore.QrCode_List;
import mono.mbookstore.R;

/**
 * Application-wide shared state.
 */
public class InitialParams extends Application {

    // Download URL
    public static final String URL_DOWNLOAD = "http://www.store.example/application-download_pdf_v1";
    private Tracker mTracker;
    private SlidingMenu slidingMenu;
    private ArrayList<Category_List> category_Book;
    private ArrayList<Category_List> category_magazine;
    private ArrayList<Category_List> Category_Head;
    private ArrayList<Category_List> Category_All;
    private String categoryName;
    private int typeId;
    private int categoryId;
    /**
     * With one worker thread, submitted tasks run one at a time in submission order. After
     * ShutdownExecutorService runs, new submissions are rejected.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private String shortBy = "new";
    // Mode, e.g. free or buffet
    private String mode = "free";
    private int rowLibrary;
    /**
     * Both library arrays stay null until the matching create method sizes them. The indexed
     * setters throw NullPointerException while an array is null, and
     * ArrayIndexOutOfBoundsException for a row outside 0 to size-1.
     */
    private int[] selected_myLibrary = null;
    private String[] OnLoad_myLibrary = null;
    private Stack stack = new Stack();
    private Stack OnLoadPosition = new Stack();
    private Boolean isClick = true;
    private int HeightRecycleView = 0;
    /**
     * readScreenSize codes this as 3 xlarge, 2 large, 1 normal, 0 small and -1 undefined. It
     * starts at 1, so getScreenSize reports normal before the first read.
     */
    private int screenSize = 1;
    private int readMode = 1;
    private Class currentPage = null;
    private String strParam1 = "";
    private String strParam2 = "";
    private String strParam3 = "";
    private String strParam4 = "";
    private String strParam5 = "";
    private String strParam6 = "";

    private int isPremium = 0;

    private ArrayList<QrCode_List> list = new ArrayList<QrCode_List>();

    private Boolean isOpen_QRCode = false;

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    public ArrayList<Category_List> getCategory_Book() {
        return category_Book;
    }

    public void setCategory_Book(ArrayList<Category_List> category) {
        this.category_Book = category;
    }

    public ArrayList<Category_List> getCategory_magazine() {
        return category_magazine;
    }

    public void setCategory_magazine(ArrayList<Category_List> category) {
        this.category_magazine = category;
    }

    public ArrayList<Category_List> getCategory_Head() {
        return Category_Head;
    }

    public void setCategory_Head(ArrayList<Category_List> category) {
        this.Category_Head = category;
    }

    public ArrayList<Category_List> getCategory_All() {
        return Category_All;
    }

    public void setCategory_All(ArrayList<Category_List> category) {
        // A fresh list is built on every call, so head entries come first, followed by the given
        // category. For example, head [A,B] and category [C] give [A,B,C]. A null category throws
        // NullPointerException from addAll, and later changes to the head list do not update this
        // result.
        this.Category_All = new ArrayList<Category_List>();
        if (getCategory_Head() != null) this.Category_All.addAll(getCategory_Head());
        this.Category_All.addAll(category);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    public String getShortBy() {
        return shortBy;
    }

    public void setShortBy(String shortBy) {
        this.shortBy = shortBy;
    }


    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void ShutdownExecutorService() {
        // shutdownNow interrupts running tasks and drops queued ones. No method here replaces the
        // executor, so it stays unusable afterwards.
        executorService.shutdownNow();
    }

    public int getRowLibrary() {
        return rowLibrary;
    }

    public void setRowLibrary(int rowLibrary) {
        this.rowLibrary = rowLibrary;
    }


    public void clearSelected_myLibrary() {
        selected_myLibrary = null;
    }

    public void createSelected_myLibrary(int size) {
        // This replaces any previous array, so earlier selections are lost, and every slot starts
        // at 0.
        selected_myLibrary = new int[size];
    }

    public void cleatOnLoad_myLibrary() {
        OnLoad_myLibrary = null;
    }

    public void createOnLoad_myLibrary(int size) {
        // New slots start as null; addOnLoadPosition marks a slot with "2".
        OnLoad_myLibrary = new String[size];
    }

    public int[] getSelected_myLibrary() {
        return selected_myLibrary;
    }

    public void setSelected_myLibrary(int rowId, int mode) {
        this.selected_myLibrary[rowId] = mode;
    }

    public String[] getOnLoad_myLibrary() {
        return OnLoad_myLibrary;
    }

    public void setOnLoad_myLibrary(int rowId, String path) {
        OnLoad_myLibrary[rowId] = path;
    }

    public Stack getStack() {
        return stack;
    }

    public void setStack(Stack stack) {
        this.stack = stack;
    }

    public void addOnLoadPosition(int position) {
        // The slot is written before the push. createOnLoad_myLibrary must therefore have run with
        // a size larger than position; if the write throws, the position is not pushed.
        setOnLoad_myLibrary(position, "2");
        this.OnLoadPosition.push(position);
    }

    public Boolean getIsClick() {
        return isClick;
    }

    public void setIsClick(Boolean isClick) {
        this.isClick = isClick;
    }

    public int getHeightRecycleView() {
        return HeightRecycleView;
    }

    public void setHeightRecycleView(int heightRecycleView) {
        HeightRecycleView = heightRecycleView;
    }

    public void readScreenSize() {

        // Masks screenLayout down to its size bits and compares them with each size constant in
        // turn, largest first. Any other value, such as undefined, maps to -1.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            screenSize = 3;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            screenSize = 2;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            screenSize = 1;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            screenSize = 0;
        } else {
            screenSize = -1;
        }
    }

    public void setScreenDensity(Activity activity) {

    }

    public String getScreenDPI() {
        String sizeDPI = "mdpi";

        // density is the scale factor relative to a 160 dpi baseline. For example, a 320 dpi
        // screen gives 2.0, which maps to xhdpi below.
        float screenDensity = getResources().getDisplayMetrics().density;

        // Only exact matches on the listed factors change the result. Any other density keeps the
        // "mdpi" default.
        if (screenDensity == 0.75) {
            sizeDPI = "ldpi";

        } else if (screenDensity == 1.0) {
            sizeDPI = "mdpi";

        } else if (screenDensity == 1.33125) {
            sizeDPI = "tvdpi";

        } else if (screenDensity == 1.5) {
            sizeDPI = "hdpi";

        } else if (screenDensity == 2) {
            sizeDPI = "xhdpi";

        } else if (screenDensity == 3) {
            sizeDPI = "xxhdpi";

        } else if (screenDensity == 4) {
            sizeDPI = "xxxhdpi";

        }

        return sizeDPI;
    }

    /**
     * screenSize -1 falls through and reports "normal", the same as the default value 1 before
     * readScreenSize runs.
     */
    public String getScreenSize() {
        String strScreenSize = "normal";

        if (screenSize == 3) {
            strScreenSize = "xlarge";
        } else if (screenSize == 2) {
            strScreenSize = "large";
        } else if (screenSize == 1) {
            strScreenSize = "normal";
        } else if (screenSize == 0) {
            strScreenSize = "small";
        }

        return strScreenSize;
    }

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    /**
     * Stores the screen class and six string arguments in one call. Each later call overwrites all
     * seven values, nulls included.
     */
    public void setCurrentPage(Class currentPage, String strParam1, String strParam2, String strParam3, String strParam4, String strParam5, String strParam6) {
        this.currentPage = currentPage;
        this.strParam1 = strParam1;
        this.strParam2 = strParam2;
        this.strParam3 = strParam3;
        this.strParam4 = strParam4;
        this.strParam5 = strParam5;
        this.strParam6 = strParam6;
    }

    public Class getCurrentPage() {
        return this.currentPage;
    }

    public String getStrParam1() {
        return strParam1;
    }

    public String getStrParam2() {
        return strParam2;
    }

    public String getStrParam3() {
        return strParam3;
    }

    public String getStrParam4() {
        return strParam4;
    }

    public String getStrParam5() {
        return strParam5;
    }

    public String getStrParam6() {
        return strParam6;
    }

    /**
     * The method is synchronized so that concurrent first calls create a single tracker. Its id
     * comes from the ga_trackingId string resource, and the same Tracker is returned on every
     * later call.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    public int getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(int isPremium) {
        this.isPremium = isPremium;
    }

    public ArrayList<QrCode_List> getList() {
        return list;
    }

    public void setList(ArrayList<QrCode_List> list) {
        // The field keeps the passed list itself, so clearList also empties the caller's list. A
        // null list throws NullPointerException at the size log.
        this.list = list;
        Log.d("setList", "" + list.size());
    }

    public void clearList() {
        list.clear();
    }

    public Boolean getIsOpen_QRCode() {
        return isOpen_QRCode;
    }

    public void setIsOpen_QRCode(Boolean isOpen_QRCode) {
        this.isOpen_QRCode = isOpen_QRCode;
    }

    public String getMode() {
        // The value is lowercased on read, so a stored "Free" is reported as "free".
        return mode.toLowerCase();
    }

    public void setMode(String mode) {
        // Only the exact, case-sensitive "Member" is mapped to "buffet"; other values are stored
        // as given. A null mode throws NullPointerException at equals.
        if (mode.equals("Member")) {
            mode = "buffet";
        }
        this.mode = mode;
    }
}
