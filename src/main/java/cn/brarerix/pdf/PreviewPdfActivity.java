/*
 * Activity that shows a titled PDF preview. It reads "pdf_path" and "pdf_name" from its intent and
 * sets the name as the title. Its own back button finishes the activity. It then places a
 * PdfPreviewFragment with the fragment's top bar hidden into R.id.pdf_conetnt_layout. An empty
 * path produces a toast and closes the activity before any fragment is added.
 */
package cn.brarerix.pdf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

public class PreviewPdfActivity extends BaseActivity {

    private TextView titleText;
    private IconTextView backButton;

    private PdfPreviewFragment previewFragment;
    private String pdfPath;
    private String pdfName;

    @Override
    public int getLayoutId() {
        return R.layout.down_pdf_activity;
    }

    @Override
    public void initViews() {
        titleText = (TextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        pdfPath = getIntent().getStringExtra("pdf_path");
        pdfName = getIntent().getStringExtra("pdf_name");
        // The back handler is wired before the path check, so it is in place even on the
        // early-exit path.
        titleText.setText(pdfName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(pdfPath)) {
            showToast("文件不存在");
            finish();
            return;
        }
        showPreviewFragment();
    }

    /**
     * Adds the preview fragment to the content container, or reuses the one already there.
     */
    private void showPreviewFragment() {
        // After a recreation such as rotation, the fragment manager restores the earlier fragment.
        // Reusing it avoids stacking a second copy in the same container.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.pdf_conetnt_layout);
        if (existing instanceof PdfPreviewFragment) {
            previewFragment = (PdfPreviewFragment) existing;
            return;
        }
        // false hides the fragment's own top bar, because this activity already shows the title
        // and back button.
        previewFragment = PdfPreviewFragment.newInstance(pdfPath, false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.pdf_conetnt_layout, previewFragment);
        ft.commit();
    }
}
