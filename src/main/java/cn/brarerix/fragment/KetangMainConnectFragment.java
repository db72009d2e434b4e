/*
 * Switches between the connection screen and the wait-for-class screen based on socket events.
 * initData registers with SocketManager and shows KetangConnectFragment. A successful connection
 * hides it and shows WaitForClassFragment through switchFragment, which adds the target on first
 * use and shows it afterwards. Connection failures raise a toast only while this fragment is
 * visible.
 */
package cn.brarerix.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂互动中的MainFragment
 */
public class KetangMainConnectFragment extends BaseFragment {

    private KetangConnectFragment ketangConnectFragment;
    private WaitForClassFragment waitForClassFragment;
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Updated only by onHiddenChanged, which fires when a transaction hides or shows this
     * fragment. Until that happens it stays true, and connection failures show no toast.
     */
    private boolean hidden = true;//默认是隐藏的


    @Override
    public int getLayoutId() {
        return R.layout.app_ketang_connect_main_fragment;
    }

    @Override
    public void initData() {
        SocketManager.getInstance().addListener(this);
        ketangConnectFragment = KetangConnectFragment.newInstance();
        waitForClassFragment = WaitForClassFragment.newInstance();
        fragments.add(ketangConnectFragment);
        fragments.add(waitForClassFragment);
        switchFragment(null, ketangConnectFragment);
    }

    /**
     * 切换Fragment
     */
    public void switchFragment(BaseFragment from, BaseFragment to){
        //1.获取fragment管理器
        FragmentManager fm =getChildFragmentManager();
        //2.开启事务
        FragmentTransaction ft =fm.beginTransaction();
        // Same replace, hide-and-add, or hide-and-show logic as in KetangConnectFragment, but it
        // targets this fragment's own container.
        if(from == null){
            if(to!=null){
                ft.replace(R.id.mian_ketang_connect_framelayout,to);
                ft.commit();
            }
        }else if(!to.isAdded()){
            //隐藏from ，add to
            ft.hide(from).add(R.id.mian_ketang_connect_framelayout,to).commit();
        }else{
            //隐藏from ，show to
            ft.hide(from).show(to).commit();
        }
    }

    @Override
    public void onSocketConnected() {
        super.onSocketConnected();
        // Hiding rather than removing keeps the connection screen's state.
        switchFragment(ketangConnectFragment,waitForClassFragment);
    }

    @Override
    public void onSocketConnectFailed(String msg) {
        super.onSocketConnectFailed(msg);
        if(!hidden){
            showToast("连接失败，请检查是否和大屏处于同一网段内");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onDestroy() {
        SocketManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
