/*
 * Shows one stored class record, looked up through DbUtil by the "priKey" extra, in a one- or
 * two-pane layout. setupLayout uses the record's file type to decide whether a resource pane is
 * needed, sizes the panes and adds the fragments in a single transaction. A PackageFragment always
 * goes into the content pane, plus a PDF or image fragment in the resource pane when the type has
 * resources. hasResources and displayMode record which layout was chosen.
 */
package cn.brarerix.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.fragment.PackageFragment;
import cn.brarerix.fragment.ResourceImgFragment;
import cn.brarerix.fragment.ResourcePdfFragment;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

public class ClassRecordActivity extends BaseActivity {
    private IconTextView backIcon;
    private TextView titleView;
    private LinearLayout contentLayout;
    private LinearLayout resourceLayout;

    private PackageFragment packageFragment;
    private ResourcePdfFragment pdfFragment;
    private ResourceImgFragment imgFragment;

    private String recordId;
    private ClassRecordModel classRecord;
    private View splitLine;

    /**
     * Public and set only by setupLayout: true for file types 5, 2 and 10. displayMode mirrors it,
     * with 0 for content only and 1 for the split view.
     */
    public boolean hasResources = false;
    public int displayMode = 0;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_record_question_info;
    }

    @Override
    public void initData() {
        backIcon.setTextColor(getResources().getColor(R.color._333333));
        // classRecord is read from the local database by this key, and its title and file type
        // drive the rest of the screen.
        recordId = getIntent().getStringExtra("priKey");
        classRecord = DbUtil.getClassRecordService().query(recordId);

        titleView.setText(classRecord.getTitle());
        setupLayout();

        // The back icon goes through onBackPressed, so it behaves like the system back key.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassRecordActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.back_iv);
        titleView = (TextView) findView(R.id.record_title);
        contentLayout = (LinearLayout) findView(R.id.content_layout);
        resourceLayout = (LinearLayout) findView(R.id.resource_layout);
        splitLine = findView(R.id.split_line);
    }

    private void setupLayout() {
        int type = classRecord.getFile_type();
        // 这些文件类型带有资源页
        if (type == 5 || type == 2 || type == 10) {
            hasResources = true;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Without resources, the resource pane and divider are hidden and the content pane fills
        // the screen.
        if (!hasResources) {
            // 无资源
            displayMode = 0;

            resourceLayout.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            );
            contentLayout.setLayoutParams(params);
        } else {
            displayMode = 1;
            // 有资源 资源占60% 内容占40%
            resourceLayout.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);

            // Width 0 with weights 2 and 3 splits the row by weight, so content gets 2/5 = 40% of
            // the width and resources get 3/5 = 60%.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f
            );
            contentLayout.setLayoutParams(contentParams);

            LinearLayout.LayoutParams resourceParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f
            );
            resourceLayout.setLayoutParams(resourceParams);

            // 创建pdf或图片资源页
            if (type == 2) {
                pdfFragment = ResourcePdfFragment.newInstance(recordId);
                transaction.add(R.id.resource_fragment, pdfFragment);
            } else {
                imgFragment = ResourceImgFragment.newInstance(recordId);
                transaction.add(R.id.resource_fragment, imgFragment);
            }
        }

        // 创建公共的文件包页面
        packageFragment = PackageFragment.newInstance(recordId);
        // One commit covers both the resource fragment and the package fragment, so they are added
        // together.
        transaction.add(R.id.content_fragment, packageFragment).commit();
    }


}
