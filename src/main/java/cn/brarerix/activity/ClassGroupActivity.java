/*
 * Lets a student pick one of the class's groups and join it over the socket connection. The
 * StudentGroupModel JSON from the intent gives the group count, and loadGroups builds one numbered
 * SelectGroupModel per group for the grid adapter to draw. onItemClick keeps a single checked
 * entry, tracked by selectedIndex, and updateJoinButton enables the join button only for a checked
 * group that is not already joined. joinGroup marks that entry joined, writes its id and the
 * student's kid into groupModel, and sends the model as Cmd 3 under code "11". A Cmd 4 reply under
 * the same code stores the outcome in K12StudentMainActivity.groupNo and closes the screen.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.K12StudentMainActivity;
import cn.brarerix.R;
import cn.brarerix.model.SelectGroupModel;
import cn.brarerix.model.StudentGroupModel;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created once by refreshList and reused; later refreshes only notify it.
     */
    private BaseAdapter groupAdapter;
    private RecyclerView groupList;
    private TextView groupTitleView;
    private TextView titleView;
    private TextView joinButton;
    private IconTextView backButton;
    /**
     * Parsed from the intent, then sent as the join payload after joinGroup fills in groupId and
     * kid.
     */
    private StudentGroupModel groupModel;
    private UserAccountModel userAccount;
    private String kidId;
    /**
     * Set by the first joinGroup that passes the connection check; after that, the join button
     * asks for confirmation before switching groups.
     */
    private boolean hasJoined = false;
    /**
     * Position of the checked entry in selectGroups, or -1 before any tap; the group id at a
     * position is position + 1.
     */
    private int selectedIndex = -1;
    /**
     * One entry per group in group-id order; it backs the adapter, so every change here is
     * followed by a notify to redraw.
     */
    private List<SelectGroupModel> selectGroups = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_class_group_layout;
    }

    @Override
    public void initData() {
        // Uses the view fields assigned in initViews, so that must run first. The EventBus and
        // SocketManager registrations made here are undone in onDestroy, and the socket listener
        // is what delivers onMessage.
        EventBus.getDefault().register(this);
        SocketManager.getInstance().addListener(this);
        // Expects the StudentGroupModel as a JSON string under the "studentGroupModel" extra.
        String data = getIntent().getExtras().getString("studentGroupModel");
        groupModel = AppUtils.getGson().fromJson(data, StudentGroupModel.class);

        titleView.setTextColor(getResources().getColor(R.color._333333));
        titleView.setText("课堂分组");
        titleView.setTextSize(17);

        // The back arrow is hidden and onBackPressed is empty, so the only exit this class
        // triggers itself is finish in onMessage.
        backButton.setVisibility(View.GONE);

        // setOnClickListener makes the view clickable, so setClickable(false) has to come after it
        // to keep the button disabled until a group is chosen.
        joinButton.setOnClickListener(this);
        joinButton.setClickable(false);

        userAccount = UserAccountManager.getInstance().getLoginUser(this);
        // The logged-in student's kid is copied into groupModel when joining.
        kidId = userAccount.getKid();

        loadGroups();
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        groupList = (RecyclerView) findView(R.id.class_group_rv);
        joinButton = (TextView) findView(R.id.join_group_tv);
        groupTitleView = (TextView) findView(R.id.title_group_tv);
    }

    /**
     * desc: 加载所有分组
     */
    private void loadGroups() {
        selectGroups.clear();
        // Group ids run from 1 to getGroupNumer(); for example, a count of 3 gives ids 1, 2 and 3
        // at positions 0, 1 and 2, and a count of 0 leaves the list empty.
        for (int i = 0; i < groupModel.getGroupNumer(); i++) {
            SelectGroupModel model = new SelectGroupModel();
            model.setGroupId(i + 1);
            model.setChecked(false);
            model.setJoined(false);
            selectGroups.add(model);
        }

        refreshList();
    }

    /**
     * desc: 选中后按钮才可以点击
     * @param index 被选中的item index
     */
    private void updateJoinButton(int index) {
        // Greys out and disables the button when the chosen group is already the joined one, and
        // otherwise shows the active background. joinGroup calls this again afterwards, so Join
        // cannot be tapped twice for the same group.
        if (selectGroups.get(index).isJoined() || index == -1) {
            joinButton.setBackgroundResource(R.drawable.rectangle_radius_e5e5e5);
            joinButton.setClickable(false);
        } else {
            joinButton.setBackgroundResource(R.drawable.rectangle_radius_62b4fb);
            joinButton.setClickable(true);
        }
    }

    private void refreshList() {
        // The adapter and layout manager are set up only once; later calls just redraw from
        // selectGroups.
        if (groupAdapter == null) {
            groupAdapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    RelativeLayout groupLayout = (RelativeLayout) holder.findView(R.id.item_group_layout);
                    TextView checkedView = (TextView) holder.findView(R.id.checked_right_tv);
                    TextView joinedView = (TextView) holder.findView(R.id.have_joined_tv);
                    TextView groupTextView = (TextView) holder.findView(R.id.group_number_tv);
                    TextView groupIcon = (TextView) holder.findView(R.id.icon_img);

                    // The label uses the stored id, so position 0 shows group 1.
                    groupTextView.setText("第 " + selectGroups.get(position).getGroupId() + " 组");

                    // 是否已经加入组
                    if (selectGroups.get(position).isJoined()) {
                        // A joined group shows the joined label and never the checkmark, but it
                        // still gets the blue outline while it is the selected one.
                        joinedView.setVisibility(View.VISIBLE);
                        checkedView.setVisibility(View.GONE);

                        // 如果已经加入了组和点击了, 需要区分选中
                        if (selectGroups.get(position).isChecked()) {
                            groupLayout.setBackgroundResource(R.drawable.bg_rectangle_solid_ffffff_stroke_62b4fb);
                            groupTextView.setTextColor(getResources().getColor(R.color._62B4FB));
                            groupIcon.setTextColor(getResources().getColor(R.color._62B4FB));
                        } else {
                            groupLayout.setBackgroundResource(R.drawable.bg_rectangle_solid_ffffff_stroke_e5e5e5);
                            groupTextView.setTextColor(getResources().getColor(R.color._333333));
                            groupIcon.setTextColor(getResources().getColor(R.color._333333));
                        }
                    } else {
                        joinedView.setVisibility(View.GONE);

                        // 选中后的样式
                        if (selectGroups.get(position).isChecked()) {
                            groupLayout.setBackgroundResource(R.drawable.bg_rectangle_solid_ffffff_stroke_62b4fb);
                            groupTextView.setTextColor(getResources().getColor(R.color._62B4FB));
                            groupIcon.setTextColor(getResources().getColor(R.color._62B4FB));
                            checkedView.setVisibility(View.VISIBLE);
                        } else {
                            // 其他未加入的分组默认样式
                            groupLayout.setBackgroundResource(R.drawable.bg_rectangle_solid_ffffff_stroke_e5e5e5);
                            groupTextView.setTextColor(getResources().getColor(R.color._333333));
                            groupIcon.setTextColor(getResources().getColor(R.color._333333));
                            checkedView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public int resolveItemType(int position) {
                    return R.layout.app_item_class_group;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public void onItemClick(View view, int position) {
                    // 相同的item直接返回
                    if (selectedIndex == position) return;

                    // 之前被选中的item要置为false
                    if (selectedIndex != -1) {
                        // Unchecking the previous entry keeps at most one entry checked, and
                        // joinGroup relies on that to pick a single group id.
                        selectGroups.get(selectedIndex).setChecked(false);
                    }

                    // The button state depends only on the joined flag, so updating it before
                    // setting checked gives the same result.
                    selectedIndex = position;

                    // 更新按钮
                    updateJoinButton(selectedIndex);

                    // 更新当前的item
                    selectGroups.get(position).setChecked(true);
                    // A full redraw, so both the old and the new selection repaint.
                    groupAdapter.notifyDataSetChanged();
                }

                @Override
                public int getItemCount() {
                    return selectGroups.size();
                }
            };

            // More than one group gives a two-column grid (for example, 5 groups form 3 rows),
            // while a single group takes the full width. The span count is fixed here and not
            // recomputed later.
            GridLayoutManager layoutManager = new GridLayoutManager(this, selectGroups.size() > 1 ? 2 : 1);
            groupList.setLayoutManager(layoutManager);
            groupList.setAdapter(groupAdapter);
        } else {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * desc: 加入组
     */
    private void joinGroup() {
        // Without a socket connection nothing changes, so hasJoined and the joined flags keep
        // their previous values.
        if (!isSocketConnected()) {
            showToast("未连接PC大屏，无法加入分组");
            return;
        }
        hasJoined = true;

        // Clears every joined flag and sets it only on the checked entry, so joining a new group
        // drops the previous one. groupModel takes that entry's id and the student's kid.
        for (int i = 0; i < selectGroups.size(); i++) {
            selectGroups.get(i).setJoined(false);
            if (selectGroups.get(i).isChecked()) {
                selectGroups.get(i).setJoined(true);
                groupModel.setGroupId(selectGroups.get(i).getGroupId());
                groupModel.setKid(kidId);
            }
        }

        // 发送数据
        if (isSocketConnected()) {
            try {
                // The message carries the student's kid, type "S", command 3 and the whole
                // groupModel as a nested JSON string, sent under code "11", the same code
                // onMessage listens on.
                JSONObject object = new JSONObject();
                object.put("Kid", groupModel.getKid());
                object.put("Type", "S");
                object.put("Cmd", 3);
                object.put("Information", AppUtils.getGson().toJson(groupModel));
                SocketManager.getInstance().sendMessage("11", object.toString());
                Logger.logInfo("result = " + object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast("未连接PC大屏，无法加入分组");
        }

        // The selected group is now joined, so this disables the button until another group is
        // tapped.
        updateJoinButton(selectedIndex);
        groupAdapter.notifyDataSetChanged();

        // selectedIndex + 1 equals the joined group's id; for example, index 2 shows group 3.
        groupTitleView.setText("已经加入第" + (selectedIndex + 1) + "组,请等待教师完成分组...");

        showToast("加入成功");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_group_tv: // 加入
                // 已加入过时弹框确认加入
                if (!hasJoined) {
                    joinGroup();
                } else {
                    // Confirming reruns joinGroup, which moves the student to the currently
                    // selected group.
                    ConfirmDialog.show(this, "", "你已经加入了一个分组,是否离开当前分组\r\n并加入新的分组?", "确认加入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinGroup();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
    }

    @Override
    public void onMessage(String code, String text) {
        // Only messages with code "11" are parsed; all others are ignored.
        boolean isGroup = code.equals("11");
        try {
            if (isGroup) {
                JSONObject object = new JSONObject(text);
                int cmd = object.optInt("Cmd");
                boolean isSave = object.optBoolean("isSave");

                // A Cmd 4 message closes the screen. When isSave is true, the joined group id is
                // kept in K12StudentMainActivity.groupNo; otherwise groupNo is reset to 0. If the
                // student never joined, groupId is whatever the intent's JSON supplied.
                if (cmd == 4) {
                    if (isSave) {
                        K12StudentMainActivity.groupNo = groupModel.getGroupId(); // 加入的组号
                    } else {
                        K12StudentMainActivity.groupNo = 0;
                    }
                    finish();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Posts requestCodeGroupClosed before unregistering so other subscribers learn the screen
        // closed. This happens on every destroy, whether or not a group was joined.
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeGroupClosed));
        SocketManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
