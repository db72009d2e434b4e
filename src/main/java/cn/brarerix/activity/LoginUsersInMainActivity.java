/*
 * Dialog-style personal-centre screen that shrinks its root to 70% of the screen, lists three tabs
 * down the side and shows one of three fragments beside them. tabTitles and fragments are filled
 * in the same order, so a tab's index selects its fragment, and selectedIndex marks both the
 * highlighted tab and the visible fragment. Tab clicks go through switchFragment, which hides the
 * old fragment and adds or shows the new one, so each fragment keeps its state. The close button
 * finishes the screen, while logout asks for confirmation, then calls ActivityStack.exitApp and
 * opens LoginActivity.
 */
package cn.brarerix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.DialogActivity;
import cn.brarerix.R;
import cn.brarerix.fragment.LoginChangeSizeFragment;
import cn.brarerix.fragment.LoginPersonalInfoFragment;
import cn.brarerix.fragment.LoginVersionInfoFragment;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
 * 主菜单个人中心
 */
public class LoginUsersInMainActivity extends DialogActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView completeText;
    private RecyclerView infoRecyclerView;
    private BaseAdapter infoAdapter;
    private TextView exitLoginText;
    private LinearLayout rootLayout2;

    /**
     * Index-aligned with fragments: position i titles fragments.get(i), so both lists must gain
     * entries in the same order.
     */
    private List<String> tabTitles = new ArrayList<String>();

    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /** 选中项的索引 */
    private int selectedIndex = 0;

    private Map<String, String> infoMap = new HashMap<String, String>();

    @Override
    public int getLayoutId()
    {
        return R.layout.main_activity_login_user_in;
    }
     
    @Override
    public void initViews()
    {
        rootLayout2 = (LinearLayout) findView(R.id.rootLinearLayout);
        titleText = (TextView) findView(R.id.top_title);
        completeText = (TextView) findView(R.id.top_complete);
        infoRecyclerView = (RecyclerView) findView(R.id.login_info_rv);
        exitLoginText = (TextView) findView(R.id.exit_login);
        
        completeText.setOnClickListener(this);
        exitLoginText.setOnClickListener(this);
    }
    
    @Override
    public void onAttachedToWindow()
    {
        // Runs when the window is attached and resizes the root at that point.
        readArguments();
    }
    
    private void readArguments() {

        // The cast requires the root layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) rootLayout2.getLayoutParams();


        int[] wh = DisplayUtil.getScreenSize(this);
        // Both sides are 70% of the screen size in pixels, truncated; a 1080 × 1920 screen gives
        // 756 × 1344, centred by gravity.
        linearParams.width = (int) (wh[0] * 0.7);
        linearParams.height = (int) (wh[1] * 0.7);
        linearParams.gravity = Gravity.CENTER;
        rootLayout2.setLayoutParams(linearParams);
    }

    @Override
    public void initData()
    {
        titleText.setText("我的信息");
        completeText.setText("关闭");
        completeText.setTextColor(getResources().getColor(R.color._ff3b30));
        
        // Titles and adapter come first, then the fragments, then the fragment at selectedIndex,
        // which is 0 on first show, so the first tab opens first.
        adjustLayoutSize();
        createFragments();
        
        switchFragment(null, fragments.get(selectedIndex));
    }

    private void adjustLayoutSize() {
        
        tabTitles.add("基本信息");
        tabTitles.add("系统设置");
        tabTitles.add("版本信息");
        
        setupTabList();
    }
    
    private void setupTabList() {
        
        // The adapter is created once; later calls only refresh the rows.
        if (infoAdapter == null) {
            
            infoAdapter = new BaseAdapter()
            {
                @Override
                public void bindItem(BaseViewHolder holder, final int position)
                {
                    holder.setText2(R.id.item_login_list_name, tabTitles.get(position));
                    // The selected tab gets the bottom-border drawable, and the others get the
                    // bottom-and-right-border one.
                    if (position == selectedIndex) {
                        holder.setBackground2(R.id.item_login_list_name, getResources().getDrawable(R.drawable.rectangle_bottom_border));
                    } else {
                        holder.setBackground2(R.id.item_login_list_name, getResources().getDrawable(R.drawable.rectangle_bottom_right_border));
                    }
                }

                @Override
                public int resolveItemType(int position)
                {
                    return R.layout.main_item_login_info;
                }

                @Override
                public boolean isItemClickable()
                {
                    return true;
                }

                @Override
                public int getItemCount()
                {
                    return tabTitles.size();
                }

                @Override
                public void onItemClick(View v, int position)
                {
                    // Clicking the tab that is already selected does nothing.
                    if (position != selectedIndex) {
                        // The old fragment is looked up by selectedIndex before the index changes;
                        // swapping these two lines would hide the fragment about to be shown.
                        switchFragment(fragments.get(selectedIndex), fragments.get(position));
                        
                        selectedIndex = position;
                        // Rebinds all rows so the highlight moves to the new tab.
                        infoAdapter.notifyDataSetChanged();
                    }
                }
                
            };
            
            LinearLayoutManager layoutManager = new LinearLayoutManager(LoginUsersInMainActivity.this, LinearLayoutManager.VERTICAL, false);
            infoRecyclerView.setLayoutManager(layoutManager);
            infoRecyclerView.setAdapter(infoAdapter);
        } else {
            infoAdapter.notifyDataSetChanged();
        }
    }
    
    //-----------------Fragment-----------------
    /**
     * 创建首次展示的 Fragment 列表
     */
    private void createFragments() {
        
        fragments.add(LoginPersonalInfoFragment.newInstance());
        fragments.add(LoginChangeSizeFragment.newInstance());
        fragments.add(LoginVersionInfoFragment.newInstance());
    }

    @Override
    public void switchFragment(BaseFragment fromFragment, BaseFragment toFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        // A null source means first show, where replace clears whatever the container held; with
        // both null nothing happens, and in the switch branch a non-null target is required.
        if (fromFragment == null) { // 首次展示
            if (toFragment != null) {
                transaction.replace(R.id.fragment_content, toFragment);
                transaction.commit();
            }
        } else { // 切换Fragment
            // A fragment not yet added is added to the container, and one already added is only
            // shown again, so each fragment enters the container once and keeps its views.
            if (!toFragment.isAdded()) { // 第一次使用切换的时候调用
                transaction.hide(fromFragment).add(R.id.fragment_content, toFragment).commit();
            } else {
                transaction.hide(fromFragment).show(toFragment).commit();
            }
        }
    }
    //-----------------[end]-----------------
    
    // action
    // ------------------------------------------------
    private void confirmLogout(final Context context) {
        
        ConfirmDialog.show(context, "提示", "确认退出?", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // ActivityStack.exitApp runs first with the application context, and LoginActivity
                // is opened afterwards.
                ActivityStack.getInstance().exitApp(context.getApplicationContext());

                navigateTo(LoginActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.exit_login) {
            confirmLogout(this);
        } else if (v.getId() == R.id.top_complete) {
            // Close only finishes this dialog screen.
            finish();
        }
    }
}
