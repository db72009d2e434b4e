/*
 * Shows saved class records as tabs: one "all" tab first, then one tab per course, each backed by
 * a ClassRecordFragment in a ViewPager. initData registers with EventBus, makes the back button
 * finish the activity, and then runs the same three steps that a refresh event runs.
 * loadClassRecords reads the database into courseNames, refreshTabs rebuilds the titles and
 * fragments from that map, and refreshViewPager binds or refreshes the pager. The order matters
 * because each step reads the lists the step before it filled. EventBus is unregistered in
 * onDestroy.
 */
package cn.brarerix.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.BaseLazyFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.K12ViewPagerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课堂互动-课堂记录主界面
 */
public class KeTangRecordMainFragment extends BaseLazyFragment {

    private TabLayout tabLayout;//组件，布局的tab标签，（选项卡）
    private ViewPager viewPager;//组件，滑动的效果
    private List<String> tabTitles = new ArrayList<>();//tab的标题
    private List<BaseFragment> tabFragments = new ArrayList<>();//tab所代表的fragment(碎片)
    private List<ClassRecordModel> classRecords;
    /**
     * Maps course id to course name. The TreeMap keeps ids in ascending order, so the tabs after
     * "all" appear in id order, and duplicate ids collapse into one tab.
     */
    private Map<Integer, String> courseNames = new TreeMap<>();
    private K12ViewPagerAdapter pagerAdapter;//viewpager的适配器
    private View emptyView;
    private IconTextView backButton;


    public static KeTangRecordMainFragment newInstance() {
        KeTangRecordMainFragment fragment = new KeTangRecordMainFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_ketang_record_main_layout;
    }

    /**
     *  根据视图的id查找View
     */
    @Override
    public void initRootView(View rootView) {
        tabLayout = (TabLayout) findView(rootView, R.id.tabLayot);
        viewPager = (ViewPager) findView(rootView, R.id.viewPager);
        backButton = (IconTextView) findView(rootView, R.id.normal_topbar_back);
        emptyView = findView(rootView, R.id.empty_layout);
    }

    /**
     *  加载课程记录的方法，课程名字也有
     */
    private void loadClassRecords() {
        //每次刷新数据都要先clear()
        courseNames.clear();
        //查询当前课堂记录
        classRecords = DbUtil.getClassRecordService().queryAll();
        //课堂记录为空时显示缺省图
        if (classRecords == null || classRecords.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        //当课堂记录不为空的时候
        if (classRecords != null) {
            //循环把对应id和名字装入courseNames集合中
            for (ClassRecordModel recordModel : classRecords) {
                // course_id must parse as an integer, or parseInt throws NumberFormatException.
                // Example: records with ids "3", "1", "3" leave the map with keys {1, 3}, which
                // gives the tabs "all", course 1, course 3.
                courseNames.put(Integer.parseInt(recordModel.getCourse_id()), recordModel.getCourse_name());
            }
        }
    }



    /**
     * 接收eventBus消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        // Only the refresh code is acted on; other EventMessage codes are ignored. It runs on the
        // main thread because the refresh touches views.
        if (event.getCode() == RequestCodes.getInstance().refreshClassRecordCode) {
            loadClassRecords();
            refreshTabs();
            //刷新页面
            refreshViewPager();
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        loadClassRecords();
        refreshTabs();
        refreshViewPager();
    }

    /**
     * 选项卡标题的刷新
     */
    private void refreshTabs() {
        // All three containers are cleared first so that a refresh rebuilds them from scratch
        // instead of appending to the old tabs.
        tabLayout.removeAllTabs();//清空所有tab标题
        tabFragments.clear();//清空所有碎片
        tabTitles.clear();//清空选项卡标题
        //当前课程的名字大于0
        if (courseNames.size() > 0) {
            //添加全部标题
            tabTitles.add("全部");
            //循环添加名字
            for (Integer key : courseNames.keySet()) {
                tabTitles.add(courseNames.get(key));
            }
            //for循环 i从0到所有选项卡标题值
            //当前标题
            for (int i = 0; i < tabTitles.size(); i++) {
                //如果i等于0 （当前位置是首位）
                if (i == 0) {
                    //标签创建在 当前tabLayot选项卡 新加了一个tab名字在 tabTitles（课程集合容器）
                    tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
                    //碎片课程集合容器 添加一个 新的当前课程的记录碎片（参数0）
                    tabFragments.add(ClassRecordFragment.newInstance(0));
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
                }
            }//循环课程的名字（一个或多个）
            // The course fragments are added only in this loop, after the "all" fragment, so
            // tabFragments lines up with tabTitles. Index 0 is ClassRecordFragment(0), and index k
            // is the k-th course id in ascending order; with keys {1, 3}, the fragments are 0, 1,
            // 3.
            for (Integer key : courseNames.keySet()) {
                //碎片课程集合容器 添加一个 新的当前课程的记录碎片
                tabFragments.add(ClassRecordFragment.newInstance(key));
            }
        }
        AppUtils.adjustTabPadding(getActivity(), tabLayout);
    }

    private void refreshViewPager() {
        //对应于tab 的viewpager适配器
        if (pagerAdapter == null) {
            // Created once. The anonymous adapter reads tabTitles and tabFragments on each call,
            // so later refreshes only need notifyDataSetChanged. The offscreen page limit below is
            // set from the fragment count at creation time only.
            pagerAdapter = new K12ViewPagerAdapter(getChildFragmentManager(), viewPager) {
                //对应于tab 的viewpager 课程标题
                @Override
                public CharSequence getPageTitleText(int position) {
                    return tabTitles.get(position);
                }

                //课程总数
                @Override
                public int getPageCount() {
                    // The page count is the fragment count. With no records both lists are empty,
                    // so the pager has no pages while emptyView is visible.
                    return tabFragments.size();
                }
                //创建碎片： 当前标签的碎片
                @Override
                public Fragment createFragment(int position) {
                    return tabFragments.get(position);
                }
            };
            //设置viewPager的适配器
            viewPager.setAdapter(pagerAdapter);
            //组件 tabLayout 通过viewPager 刷新
            tabLayout.setupWithViewPager(viewPager);
            //viewPage的界面滑动过程可界面设置为当前带有的碎片数量
            viewPager.setOffscreenPageLimit(tabFragments.size());
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        tabLayout.removeAllTabs();
        super.onDestroy();
    }

}
