// Stand-in for the MuPDF renderer core: opens PDF files, counts their page objects, checks the password, draws blank pages.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages");
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-+.0-9]+)\\s+([-+.0-9]+)\\s+([-+.0-9]+)\\s+([-+.0-9]+)\\s*\\]");
    private static final Pattern PASSWORD = Pattern.compile("(?m)^%mbookstore-password\\s+([0-9a-fA-F]{64})");

    private final List<PointF> pages = new ArrayList<PointF>();
    private final List<String> locks = new ArrayList<String>();
    private boolean doubleMode;
    private boolean splitPDF;

    public MuPDFCore(Context context, String path) throws Exception {
        load(path);
    }

    public MuPDFCore(Context context, String leftPath, String rightPath) throws Exception {
        load(leftPath);
        load(rightPath);
    }

    private void load(String path) throws Exception {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0, r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) n += r;
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) throw new Exception("cannot open document: " + path);
        Matcher pw = PASSWORD.matcher(text);
        if (pw.find()) locks.add(pw.group(1).toLowerCase());
        PointF inherited = null;
        Matcher ps = PAGES.matcher(text);
        while (inherited == null && ps.find()) inherited = box(text, ps.start(), ps.end());
        if (inherited == null) inherited = new PointF(595, 842);
        // Pages are counted by matching each /Type /Page dictionary in the raw file text, not by
        // reading the page tree as MuPDF does.
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            PointF size = box(text, m.start(), m.end());
            pages.add(size != null ? size : new PointF(inherited.x, inherited.y));
        }
    }

    // MediaBox of the object around a match (from its "obj" keyword to its "endobj").
    private static PointF box(String text, int start, int end) {
        int from = Math.max(0, text.lastIndexOf("obj", start));
        int to = text.indexOf("endobj", end);
        Matcher b = BOX.matcher(text.substring(from, to < 0 ? text.length() : to));
        if (!b.find()) return null;
        float w = Math.abs(Float.parseFloat(b.group(3)) - Float.parseFloat(b.group(1)));
        float h = Math.abs(Float.parseFloat(b.group(4)) - Float.parseFloat(b.group(2)));
        return w > 0 && h > 0 ? new PointF(w, h) : null;
    }

    private static String sha256(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public synchronized void setDoubleMode(boolean doubleMode) { this.doubleMode = doubleMode; }

    public synchronized void setSplitPDF(boolean splitPDF) { this.splitPDF = splitPDF; }

    public synchronized boolean needsPassword() { return !locks.isEmpty(); }

    /**
     * Unlike MuPDF, which checks the password against the document's encryption, this stub
     * compares the SHA-256 hex of the password with hashes read from a comment line of each file.
     */
    public synchronized boolean authenticatePassword(String password) {
        if (password == null) return locks.isEmpty();
        try {
            String hash = sha256(password);
            while (locks.remove(hash)) {
                // every file locked with this password opens
            }
        } catch (Exception e) {
            return false;
        }
        return locks.isEmpty();
    }

    public synchronized int countPages() {
        if (!locks.isEmpty()) return 0;
        return doubleMode ? (pages.size() + 1) / 2 : pages.size();
    }

    public synchronized PointF getPageSize(int page) {
        if (!doubleMode) return new PointF(pages.get(page).x, pages.get(page).y);
        PointF left = pages.get(page * 2);
        PointF right = page * 2 + 1 < pages.size() ? pages.get(page * 2 + 1) : null;
        return right == null ? new PointF(left.x, left.y) : new PointF(left.x + right.x, Math.max(left.y, right.y));
    }

    /**
     * Unlike MuPDF, which renders the page content, this returns a bitmap filled only with the
     * mode's background colour, plus a grey gutter line in double mode.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int mode) {
        PointF size = getPageSize(page);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(mode == Mode.SEPIA ? 0xFFF4ECD8 : mode == Mode.NEGATIVE ? Color.BLACK : Color.WHITE);
        if (doubleMode && page * 2 + 1 < pages.size()) {
            Paint gutter = new Paint();
            gutter.setColor(Color.GRAY);
            float x = pageW * pages.get(page * 2).x / size.x - patchX;
            new Canvas(bitmap).drawLine(x, -patchY, x, pageH - patchY, gutter);
        }
        return bitmap;
    }
}
