// Stand-in for android-pdf-viewer (com.github.barteksc), which is not served: only the members the app calls.
// Pages are rendered with the platform's android.graphics.pdf.PdfRenderer into a vertical scrolling column;
// where PdfRenderer can't open the file (as under Robolectric), the file's page objects are counted and each
// page is a plain white view.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

    private final LinearLayout pages;
    private boolean swipeEnabled = true;
    private int currentPage = -1;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int page = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getTop() <= t + getHeight() / 2) {
                page = i;
            }
        }
        notifyPage(page);
    }

    private void notifyPage(int page) {
        if (page != currentPage && pageChangeListener != null && pages.getChildCount() > 0) {
            currentPage = page;
            pageChangeListener.onPageChanged(page, pages.getChildCount());
        }
    }

    private void render(Configurator c) {
        pages.removeAllViews();
        currentPage = -1;
        swipeEnabled = c.swipe;
        pageChangeListener = c.onPageChange;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int spacingPx = (int) (c.spacing * getResources().getDisplayMetrics().density);
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                float scale = (float) width / page.getWidth();
                if (c.fitPolicy == FitPolicy.HEIGHT || (c.fitPolicy == FitPolicy.BOTH
                        && page.getHeight() * scale > height)) {
                    scale = (float) height / page.getHeight();
                }
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                        Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(bitmap);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                lp.bottomMargin = spacingPx;
                pages.addView(image, lp);
            }
            renderer.close();
            fd.close();
        } catch (Exception | LinkageError e) { // under Robolectric the renderer throws one or the other
            Log.e("PDFView", "load " + c.file, e);
            pages.removeAllViews();
            for (int i = countPages(c.file); i > 0; i--) {
                View page = new View(getContext());
                page.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 297 / 210);
                lp.bottomMargin = spacingPx;
                pages.addView(page, lp);
            }
        }
        if (c.onLoad != null) {
            c.onLoad.loadComplete(pages.getChildCount());
        }
        notifyPage(0);
    }

    /** The number of "/Type /Page" objects in the file (not "/Pages"); 0 when it can't be read. */
    private static int countPages(File file) {
        try {
            Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])")
                    .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private int spacing;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        /** Pages always run top to bottom here. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /** No zoom here, so no double tap. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** PdfRenderer draws the page's annotations as part of it. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** PdfRenderer opens only files with no password. */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        /** Bitmaps are drawn filtered. */
        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int dp) {
            spacing = dp;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            fitPolicy = policy;
            return this;
        }

        public void load() {
            if (getWidth() > 0) {
                render(this);
            } else {
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(android.view.View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        if (getWidth() > 0) {
                            removeOnLayoutChangeListener(this);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    render(Configurator.this);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
