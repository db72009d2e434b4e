/*
 * Shows a class record's local PDF file with vertical swiping and a page counter. initData loads
 * the record by its key and reads its local path, then setupPdfView configures the viewer and
 * starts loading.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class ResourcePdfFragment extends BaseFragment
{

    private ClassRecordModel classRecord;
    private PDFView pdfView;
    private TextView pageNumberText;
    private String localPath;

    public static ResourcePdfFragment newInstance(String priKey)
    {
        ResourcePdfFragment fragment = new ResourcePdfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("priKey", priKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.app_pdf_resource_fragment;
    }

    @Override
    public void initRootView(View view)
    {
        pdfView = (PDFView) findView(view, R.id.pdf_view);
        pageNumberText = (TextView) findView(view, R.id.pdf_page_number_tv);
    }

    @Override
    public void initData()
    {
        String priKey = getArguments().getString("priKey");
        classRecord = DbUtil.getClassRecordService().query(priKey);
        localPath = classRecord.getLocal_path();
        setupPdfView();
    }

    private void setupPdfView()
    {
        // Swiping is vertical, double tap is off and pages fit the view width; there is no
        // password, scroll handle, spacing or annotation rendering.
        pdfView.fromFile(new File(localPath)).enableSwipe(true).swipeHorizontal(false).enableDoubletap(false).onLoad(new OnLoadCompleteListener()
        {
            @Override
            public void loadComplete(int pageCount)
            {
                // Once loading finishes, the counter starts at 1 of the total page count.
                pageNumberText.setText(String.format("%1$s/%2$s", "1", "" + pageCount));
            }
        }).onPageChange(new OnPageChangeListener()
        {
            @Override
            public void onPageChanged(int page, int pageCount)
            {
                // page is zero-based, so the first page shows as 1/N; page 2 of 10 shows as 3/10.
                pageNumberText.setText(String.format("%1$s/%2$s", "" + (page + 1), "" + pageCount));
            }
        }).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(0).pageFitPolicy(FitPolicy.WIDTH).load();
    }
}
