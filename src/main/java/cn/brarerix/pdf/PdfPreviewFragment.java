/*
 * Fragment that shows a local PDF file in a vertically scrolling PDFView, with a "current/total"
 * page label. newInstance packs the path and a top-bar flag into the arguments. initRootView binds
 * the views, and initData reads the arguments, shows or hides the top bar, wires the back button
 * and starts loadPdf. The back click goes to a listener set with setBackClickListener, or else to
 * the host activity when it implements BackClickListener.
 */
package cn.brarerix.pdf;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

/**
 * The views are bound in initRootView. pdfPath and showTopBar are filled from the arguments in
 * initData.
 */
public class PdfPreviewFragment extends BaseFragment {
    private IconTextView backButton;
    private TextView pageNumberText;
    private PDFView pdfView;
    private String pdfPath;
    private RelativeLayout topBar;
    private boolean showTopBar;
    private TextView titleText;
    private BackClickListener backListener;

    /**
     * The keys "pdf_path" and "pdf_is_show_top" must match those read in initData. Arguments are
     * kept across fragment recreation, unlike constructor fields.
     */
    public static PdfPreviewFragment newInstance(String pdfPath, boolean showTopBar) {
        Bundle args = new Bundle();
        args.putString("pdf_path", pdfPath);
        args.putBoolean("pdf_is_show_top", showTopBar);
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.down_pdf_fragment;
    }


    /**
     * initData uses every view bound here, so the views must be bound before initData runs.
     */
    @Override
    public void initRootView(View view) {
        backButton = (IconTextView) findView(view, R.id.normal_topbar_back);
        pdfView = (PDFView) findView(view, R.id.pdf_view);
        pageNumberText = (TextView) findView(view, R.id.pdf_page_number_tv);
        topBar = (RelativeLayout) findView(view, R.id.pdf_fragment_topbar);
        titleText = (TextView) findView(view, R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        // Expects the arguments bundle set by newInstance. getArguments() is dereferenced without
        // a check.
        pdfPath = getArguments().getString("pdf_path");
        showTopBar = getArguments().getBoolean("pdf_is_show_top", false);
        titleText.setText("");
        // When the bar is hidden, no click listener is attached to the back button at all.
        if (showTopBar) {
            topBar.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolved at click time, not at setup time. An explicit listener wins;
                    // otherwise the activity is used if it implements the interface, and if
                    // neither applies the click does nothing.
                    BackClickListener listener = backListener;
                    if (listener == null && getActivity() instanceof BackClickListener) {
                        listener = (BackClickListener) getActivity();
                    }
                    if (listener != null) {
                        listener.onBackClick();
                    }
                }
            });
        } else {
            topBar.setVisibility(View.GONE);
        }
        loadPdf();
    }

    /**
     * Configures vertical swiping with double-tap zoom off and each page fitted to the view width.
     * The two callbacks keep pageNumberText in step with the document.
     */
    private void loadPdf() {
        pdfView.fromFile(new File(pdfPath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Right after loading, the first page is shown, so the label starts at 1.
                        // For example, a 7-page file shows "1/7".
                        pageNumberText.setText(String.format("%1$s/%2$s", "1", "" + nbPages));
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, hence the +1. On the third page of 7 the callback
                        // gives page=2, and the label reads "3/7".
                        pageNumberText.setText(String.format("%1$s/%2$s", "" + (page + 1), "" + pageCount));
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .pageFitPolicy(FitPolicy.WIDTH)
                .load();
    }

    /**
     * Takes precedence over a host activity that implements BackClickListener.
     */
    public void setBackClickListener(BackClickListener listener) {
        backListener = listener;
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
