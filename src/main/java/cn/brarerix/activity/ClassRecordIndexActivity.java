/*
 * Hosts the class record home screen: initData places a new KeTangRecordMainFragment into the
 * content_fragment container, and the activity has no views of its own to set up.
 */
package cn.brarerix.activity;

import cn.brarerix.R;
import cn.brarerix.fragment.KeTangRecordMainFragment;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;

public class ClassRecordIndexActivity extends BaseActivity {
    /* 课堂记录主页面 */
    private KeTangRecordMainFragment mainFragment;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_class_record_index_layout;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        mainFragment = KeTangRecordMainFragment.newInstance();
        replaceFragment(R.id.content_fragment, mainFragment);
    }
}
