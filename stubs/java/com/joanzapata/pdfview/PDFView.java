/*
 * Stand-in for com.joanzapata.pdfview.PDFView (a PDF renderer, not served here). It loads the file, reads
 * its page count from the PDF itself (the page objects, "/Type /Page", including those packed in
 * Flate-compressed object streams), reports loadComplete and page changes to the listeners set through
 * fromFile(...), keeps the current page for jumpTo/swipes, and draws only a plain page placeholder.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    private int pageCount;
    /** Zero-based; -1 before a document is shown. */
    private int currentPage = -1;
    private boolean loaded;
    private boolean swipeEnabled = true;
    private boolean swipeVertical;
    private OnPageChangeListener onPageChangeListener;
    private float downX;
    private float downY;
    private final Paint pagePaint = new Paint();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows page (1-based), kept within the document. */
    public void jumpTo(int page) {
        if (!loaded) {
            return;
        }
        int index = Math.max(0, Math.min(page - 1, pageCount - 1));
        currentPage = index;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
        }
    }

    /** Zero-based index of the shown page. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(File file, int defaultPage, OnLoadCompleteListener onLoadCompleteListener) {
        loaded = false;
        pageCount = 0;
        currentPage = -1;
        int count;
        try {
            count = countPages(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            invalidate();
            return;
        }
        if (count == 0) {
            Log.e(TAG, "no pages found in " + file);
            invalidate();
            return;
        }
        pageCount = count;
        loaded = true;
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(pageCount);
        }
        jumpTo(defaultPage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded || !swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float delta = swipeVertical ? event.getY() - downY : event.getX() - downX;
                int size = swipeVertical ? getHeight() : getWidth();
                float threshold = Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop(), size / 5f);
                if (delta <= -threshold) {
                    jumpTo(currentPage + 2);
                } else if (delta >= threshold) {
                    jumpTo(currentPage);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (loaded) {
            int margin = Math.min(getWidth(), getHeight()) / 20;
            canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, pagePaint);
        }
    }

    /**
     * Counts the page objects of a PDF: those written plainly in the file and those inside
     * Flate-compressed object streams (/Type /ObjStm).
     */
    static int countPages(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int count = countPageObjects(text);
        int from = 0;
        int s;
        while ((s = text.indexOf("stream", from)) >= 0) {
            if (s >= 3 && text.startsWith("end", s - 3)) {
                from = s + 6;
                continue;
            }
            int dataStart = s + 6;
            if (dataStart < text.length() && text.charAt(dataStart) == '\r') {
                dataStart++;
            }
            if (dataStart < text.length() && text.charAt(dataStart) == '\n') {
                dataStart++;
            }
            int end = text.indexOf("endstream", dataStart);
            if (end < 0) {
                break;
            }
            int objStart = Math.max(0, text.lastIndexOf(" obj", s));
            String dictionary = text.substring(objStart, s);
            if (dictionary.contains("/ObjStm") && dictionary.contains("/FlateDecode")) {
                byte[] inflated = inflate(data, dataStart, end - dataStart);
                count += countPageObjects(new String(inflated, StandardCharsets.ISO_8859_1));
            }
            from = end + 9;
        }
        return count;
    }

    private static int countPageObjects(String text) {
        Matcher matcher = PAGE_OBJECT.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static byte[] inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            Log.e(TAG, "bad object stream", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** Collects the options for one document; load() applies them and loads it. */
    public class Configurator {

        private final File file;
        private int defaultPage = 1;
        private boolean enableSwipe = true;
        private boolean swipeVertical;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** 1-based page shown once loaded. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Swipes flip pages along y when true, along x otherwise. */
        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        /** The placeholder has no minimap to show, so this only keeps the call chain. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            PDFView.this.swipeEnabled = enableSwipe;
            PDFView.this.swipeVertical = swipeVertical;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.load(file, defaultPage, onLoadCompleteListener);
        }
    }
}
