package cn.brarerix.pdf;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.d;
import com.github.barteksc.pdfviewer.b.e;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PdfPreviewFragment extends BaseFragment {
    private IconTextView backButton;
    private TextView pageNumberText;
    private PDFView pdfView;
    private String pdfPath;
    private RelativeLayout topBar;
    private boolean showTopBar;
    private TextView titleText;
    private BackClickListener backListener;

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
        pdfPath = getArguments().getString("pdf_path");
        showTopBar = getArguments().getBoolean("pdf_is_show_top", false);
        titleText.setText("");
        if (showTopBar) {
            topBar.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null) {
                        backListener.onBackClick();
                    }
                }
            });
        } else {
            topBar.setVisibility(View.GONE);
        }
        loadPdf();
    }

    private void loadPdf() {
        pdfView.a(new File(pdfPath))
                .a(true)
                .d(false)
                .b(false)
                .a(new d() {
                    @Override
                    public void a(int nbPages) {
                        pageNumberText.setText(String.format("%1$s/%2$s", "1", "" + nbPages));
                    }
                })
                .a(new e() {
                    @Override
                    public void a(int page, int pageCount) {
                        pageNumberText.setText(String.format("%1$s/%2$s", "" + (page + 1), "" + pageCount));
                    }
                })
                .c(false)
                .a((String) null)
                .a((com.github.barteksc.pdfviewer.scroll.a_2) null)
                .e(true)
                .a(0)
                .a(FitPolicy.WIDTH)
                .a();
    }

    public interface BackClickListener {
        void onBackClick();
    }
}
