/*
 * Lets the user pick a city from a list fetched over the network, shows it as a four-column grid,
 * and stores the choice through RegionManager. initData reads the first-use flag. That flag sets
 * the title, decides whether back is shown, and decides whether confirming goes on to
 * LoginActivity. loadRegions fetches the list. On success it fills regions, restores the earlier
 * choice when this is not first use, caches the list and builds the grid. On an error or an empty
 * list, refreshList shows a dialog offering to retry or close. selectedIndex is shared by the
 * grid's highlight and the confirm button.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.utils.LoginManager;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.response.RegionModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.RegionManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.K12GridAutofitDecoration;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RegionalSelectActivity extends BaseActivity {

    /**
     * Backing list for the grid; it is cleared and refilled on each successful load, so an index
     * into it only holds for the current load.
     */
    private List<RegionModel> regions = new ArrayList<>();
    /**
     * -1 means nothing is chosen, and confirm refuses to go on while it stays -1; any other value
     * is an index into regions.
     */
    private int selectedIndex = -1;

    private RecyclerView regionRecycler;
    private TextView backButton, titleView, confirmButton;
    /**
     * Read once in initData and not changed while this screen is open.
     */
    private boolean firstUse;

    @Override
    public int getLayoutId() {
        return R.layout.app_regional_select_activity_layout;
    }

    @Override
    public void initViews() {
        regionRecycler = (RecyclerView) findView(R.id.region_select_rv);
        backButton = (TextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        confirmButton = (TextView) findView(R.id.confirm);
    }

    @Override
    public void initData() {
        // Defaults to true when the key was never written, so a fresh install counts as first use.
        firstUse = SpUtils.getBoolean(this, "first_use_app_key", true);
        if (firstUse) {
            // On first use back is hidden, so the only way on is to confirm a city.
            backButton.setVisibility(View.GONE);
            titleView.setText("请选择您的城市");
        } else {
            backButton.setVisibility(View.VISIBLE);
            titleView.setText("切换城市");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    showToast("请选择城市");
                    return;
                }
                // The region is stored by its name, not by its position in the list.
                RegionManager.getInstance().selectRegion(RegionalSelectActivity.this, regions.get(selectedIndex).getRegionName());
                if (firstUse) {
                    // The flag is cleared only after a confirmed choice, so leaving this screen
                    // without confirming shows it again on the next launch, because SplashActivity
                    // reads the same key.
                    SpUtils.putBoolean2(RegionalSelectActivity.this, "first_use_app_key", false);
                    // LoginActivity opens only on first use; otherwise finish just closes this
                    // screen.
                    navigateTo(LoginActivity.class);
                }
                finish();
            }
        });
        loadRegions();
    }

    private void loadRegions() {
        // The waiting dialog is dismissed in both onNext and onError.
        showWaitingDialog();
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so later
        // results don't reach a destroyed screen.
        LoginManager.fetchRegions().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Observer<List<RegionModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<RegionModel> response) {
                onRegionsLoaded(response);
            }

            private void onRegionsLoaded(List<RegionModel> response) {
                dismissLoading();
                // The list must be filled before restoreSelection, since that method searches
                // regions by name.
                regions.clear();
                regions.addAll(response);
                // Runs before refreshList, so the restored choice is already highlighted at the
                // first bind.
                restoreSelection();
                RegionManager.getInstance().saveRegions(RegionalSelectActivity.this, response);
                refreshList();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // On error regions keeps what it held before; if that is empty, refreshList turns
                // this into the retry dialog.
                refreshList();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * When this is not first use, sets selectedIndex to the first entry whose name equals the
     * saved region's name. With no match, an empty name or an empty list, selectedIndex keeps its
     * old value. Any exception while reading the saved region is printed, and the choice is left
     * unchanged.
     */
    private void restoreSelection() {
        try {
            if (!firstUse) {
                String regionName = RegionManager.getInstance().getSelectedRegion(this).getRegionName();
                if (!TextUtils.isEmpty(regionName) && !regions.isEmpty()) {
                    for (int i = 0; i < regions.size(); i++) {
                        if (regions.get(i).getRegionName().equals(regionName)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadError(String message) {
        // Confirm runs loadRegions again; cancel closes the screen.
        ConfirmDialog.show(this, "提示", "城市列表请求失败，请检查网路。", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadRegions();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void refreshList() {
        // An empty list shows the retry dialog instead of the grid, whether it came from an error
        // or from an empty response.
        if (regions.isEmpty()) {
            showLoadError("");
        } else {
            // Each non-empty refresh builds a new layout manager and adapter.
            regionRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            regionRecycler.setAdapter(new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.findView(R.id.item_region_name);
                    name.setText(regions.get(position).getRegionName());
                    if (selectedIndex == position) {
                        // 选中的城市
                        name.setTextColor(ContextCompat.getColor(RegionalSelectActivity.this, R.color._ff3b30));
                        name.setBackgroundResource(R.drawable.city_adius_bule);
                    } else {// 未选中
                        name.setTextColor(ContextCompat.getColor(RegionalSelectActivity.this, R.color._4a4a4a));
                        name.setBackgroundResource(R.drawable.city_adius_whrite);
                    }
                }

                @Override
                public int resolveItemType(int position) {
                    return R.layout.app_item_regional_select;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return regions.size();
                }

                @Override
                public void onItemClick(View itemView, int position) {
                    // Tapping the item already chosen does nothing. Otherwise every row is
                    // rebound, so the old highlight is cleared and the new one drawn.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
            regionRecycler.addItemDecoration(new K12GridAutofitDecoration(4, 20));
        }
    }
}
