/*
 * Hosts the connection screens in a child container, starting on the automatic-connect screen, and
 * draws two tab labels above it. initRootView creates both child fragments. initData attaches this
 * fragment as click listener and puts the automatic screen in place through switchFragment.
 * Tapping a label records it in currentTab and restyles the pair when the selection changes.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂互动内嵌的fragment
 */
public class KetangConnectFragment extends BaseFragment implements View.OnClickListener{

    private TextView xitiRecordTv,kejianRecordTv;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private AutoConnectFragment autoConnectFragment;   // 自动连接
    private ZXingConnectFragment zxingConnectFragment; // 扫码连接
    /**
     * 0 for the xiti label, 1 for the kejian label. It starts at 0, so tapping the first label
     * before any other tap does not restyle anything.
     */
    private int currentTab = 0; // 当前选中的tab

    public static KetangConnectFragment newInstance() {
        Bundle args = new Bundle();
        KetangConnectFragment fragment = new KetangConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_ketangconnect;
    }

    @Override
    public void initRootView(View rootView) {
        super.initRootView(rootView);
        xitiRecordTv = (TextView) findView(getRootView(), R.id.xiti_record_tv);
        kejianRecordTv = (TextView) findView(getRootView(),R.id.kejian_record_tv);
        autoConnectFragment = AutoConnectFragment.newInstance();
        zxingConnectFragment = ZXingConnectFragment.newInstance();
    }
    @Override
    public void initData() {
        xitiRecordTv.setOnClickListener(this);
        kejianRecordTv.setOnClickListener(this);
        switchFragment(null,autoConnectFragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xiti_record_tv) {
            // Restyling is skipped when the tapped label is already current.
            if (currentTab != 0) {
                updateTabStyle(0);
            }
            currentTab = 0;
        } else if (v.getId() == R.id.kejian_record_tv) {
            if (currentTab != 1) {
                updateTabStyle(1);
            }
            currentTab = 1;
        }
    }
    /**
     * 切换tab时，改变tab样式
     */
    private void updateTabStyle(int type) {
        // Case 0 fills the left label blue with white text and the right label white with red
        // text; case 1 mirrors that. Any other value changes nothing.
        switch (type) {
            case 0:
                xitiRecordTv.setBackgroundResource(R.drawable.rectangle_left_radius_blue_fill);
                xitiRecordTv.setTextColor(getResources().getColor(R.color._ffffff));
                kejianRecordTv.setBackgroundResource(R.drawable.rectangle_right_radius_white_fill);
                kejianRecordTv.setTextColor(getResources().getColor(R.color._ff3b30));
                break;
            case 1:
                xitiRecordTv.setBackgroundResource(R.drawable.rectangle_left_radius_white_fill);
                xitiRecordTv.setTextColor(getResources().getColor(R.color._ff3b30));
                kejianRecordTv.setBackgroundResource(R.drawable.rectangle_right_radius_blue_fill);
                kejianRecordTv.setTextColor(getResources().getColor(R.color._ffffff));
                break;
            default:
                break;
        }
    }

    //切换Fragment处理
    public void switchFragment(BaseFragment from,BaseFragment to){
        //1.获取fragment管理器
        FragmentManager fm =getChildFragmentManager();
        //2.开启事务
        FragmentTransaction ft =fm.beginTransaction();
        // With no previous fragment the container is replaced outright. Otherwise the old fragment
        // is hidden rather than removed, so it keeps its state. The target is added the first time
        // and only shown after that, because a fragment that is already added cannot be added
        // again.
        if(from == null){
            if(to!=null){
                ft.replace(R.id.id_content_framelayout,to);
                ft.commit();
            }
        }else if(!to.isAdded()){
            //隐藏from ，add to
            ft.hide(from).add(R.id.id_content_framelayout,to).commit();
        }else{
            //隐藏from ，show to
            ft.hide(from).show(to).commit();
        }
    }
}
