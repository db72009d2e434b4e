/*
 * Lists host machines found on the network and lets the user connect to one, or move to the manual
 * or QR-code connection screens. initRootView wires the two connect buttons. initData registers
 * with the shared SocketManager, sets up the top bar and opens a single subscription to
 * PcInfoSubject. Each host list it emits goes to updatePcList, which builds the RecyclerView
 * adapter on the first call and only refreshes it after that. Tapping a row hands that host's ip
 * and port to SocketManager. onDestroy removes the listener and the subscription, and onDetach
 * clears the host info stored in UdpService.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.service.UdpService;
import cn.brarerix.utils.PcInfoSubject;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 课堂互动-自动连接
 */
public class AutoConnectFragment extends BaseFragment {

    private RecyclerView pcRecyclerView;
    private LinearLayout btnConnect1,btnConnect2;
    private BaseAdapter pcAdapter;
    /**
     * Kept so the host-list subscription is made only once and can be disposed in onDestroy.
     */
    private Disposable pcListSubscription;
    private IconTextView backButton;
    private TextView titleView;

    public static AutoConnectFragment newInstance() {
        Bundle args = new Bundle();
        AutoConnectFragment fragment = new AutoConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_autoconnect;
    }

    @Override
    public void initRootView(View rootView) {
        backButton = (IconTextView) findView(rootView,R.id.normal_topbar_back);
        titleView = (TextView) findView(rootView,R.id.normal_topbar_title);
        pcRecyclerView = (RecyclerView) findView(getRootView(), R.id.connect_pc_rv);
        btnConnect1 = (LinearLayout) findView(getRootView(),R.id.btn_connect_1);
        btnConnect2 = (LinearLayout) findView(getRootView(),R.id.btn_connect_2);
        btnConnect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(ShoudongConnectFragment.newInstance());
            }
        });
        btnConnect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(ZXingConnectFragment.newInstance());
            }
        });
    }
    @Override
    public void initData() {
        // Registered here and removed in onDestroy, so this fragment gets socket callbacks such as
        // onSocketConnected until it is destroyed.
        SocketManager.getInstance().addListener(this);
        titleView.setText("课堂互动-连接主机");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loadPcList();
    }

    /**
     * 加载列表的数据
     */
    private void loadPcList() {
        // The null check stops repeated calls from opening a second subscription to the host list.
        if (pcListSubscription == null) {
            PcInfoSubject.prepare();
            pcListSubscription = PcInfoSubject.subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    // Each emission is cast to a host list; an emission of any other type would
                    // throw ClassCastException here.
                    onPcListLoaded((List<PcInfoModel>) o);
                }

                public void onPcListLoaded(List<PcInfoModel> pcList) {
                    updatePcList(pcList);
                }
            });
        }
    }
    @Override
    public void onDetach() {
        UdpService.clearPcInfo();
        super.onDetach();
    }

    /**
     * 刷新列表
     */
    private void updatePcList(final List<PcInfoModel> pcList) {
        // The adapter is created from the first list only. Later calls just notify it, and it
        // keeps reading rows and the item count through the pcList it captured when it was
        // created.
        if (pcAdapter == null) {
            pcAdapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder viewHolder, int position) {
                    ((TextView) viewHolder.findView(R.id.item_pc_name))
                            .setText(pcList.get(position).getHostName());
                }

                // Returns the one row layout for every position, so the list has a single item
                // type.
                @Override
                public int resolveItemType(int position) {
                    return R.layout.app_item_pc_name;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return pcList.size();
                }
                @Override
                public void onItemClick(View v, int position) {
                    try {
                        // With an empty list the toast asks the user to check the network instead
                        // of trying to connect.
                        if (pcList.isEmpty()) {
                            showToast("请检查网络是否连接");
                        }else {
                            String ip =pcList.get(position).getIp();// pc端连接的ip地址
                            String port =pcList.get(position).getPort();// pc端连接的端口
                            // The port arrives as a string, and a non-numeric value makes parseInt
                            // throw; the catch below reports that with the same network toast.
                            // connect is given the address before startConnect opens the socket.
                            SocketManager.getInstance().connect(ip,Integer.parseInt(port));
                            SocketManager.getInstance().startConnect();
                        }
                    }catch (Exception e){
                        showToast("请检查网络是否连接");
                        e.printStackTrace();
                    }
                }
            };
            // 设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            pcRecyclerView.setLayoutManager(layoutManager);
            pcRecyclerView.setAdapter(pcAdapter);
        } else {
            pcAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {
        SocketManager.getInstance().removeListener(this);
        if (pcListSubscription != null) {
            pcListSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 连接成功时回调的方法
     */
    @Override
    public void onSocketConnected() {
        super.onSocketConnected();
    }
}
