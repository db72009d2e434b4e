/*
 * Displays a local PDF file with a page counter below it; the file path arrives in the fragment
 * arguments under "pdf_path". newInstance must be used to create it, so that initData can read
 * that path before loadPdf opens the file.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

/**
 * 课堂互动-pdf展示的fragment
 */
public class KetangTizuPdfFragment extends BaseFragment {

    // 用来展示pdf
    private PDFView pdfView;
    private TextView pageNumberTv;//页码数目
    private String pdfPath;//pdf的路径


    /**
     * 通过path，创建PDF展示界面
     */
    public static KetangTizuPdfFragment newInstance(String pdfPath) {
        Bundle args = new Bundle();
        args.putString("pdf_path",pdfPath);
        KetangTizuPdfFragment fragment = new KetangTizuPdfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_pdf;
    }

    @Override
    public void initRootView(View rootView) {
        //通过id找pdfView
            pdfView = (PDFView) findView(rootView,R.id.pdf_view);
            pageNumberTv = (TextView) findView(rootView,R.id.pdf_page_number_tv);
    }

    @Override
    public void initData() {
        //获取pdf的路径
        pdfPath = getArguments().getString("pdf_path");
        //加载pdf
        loadPdf();
    }

    /**
     * 加载pdf，并在翻页时更新页码
     */
    private void loadPdf(){
        // Settings: vertical swiping, no double-tap zoom, no annotations or password, no scroll
        // handle, no page spacing, and pages fit to width. The counter is set once loading
        // completes and is updated on every page change.
        pdfView.fromFile(new File(pdfPath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .onLoad(new OnLoadCompleteListener() {

                    @Override
                    public void loadComplete(int total) {
                        // Loading lands on the first page, so the counter starts at 1, e.g. "1/12"
                        // for a 12-page file.
                        pageNumberTv.setText(String.format("%1$s/%2$s", "1", total + ""));
                    }
                })

                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int total) {
                        // page is zero-based, so it is shifted by one for display; page 4 of 12
                        // shows as "5/12".
                        pageNumberTv.setText(String.format("%1$s/%2$s", (page + 1) + "", total + ""));
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle((ScrollHandle) null)
                .enableAntialiasing(true)
                .spacing(0)
                .pageFitPolicy(FitPolicy.WIDTH)//适应宽度
                .load();
    }




}
