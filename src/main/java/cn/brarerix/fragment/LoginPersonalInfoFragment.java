/*
 * Shows the logged-in user's profile as a fixed six-row list: avatar, name, Kid, phone, classes
 * and school. loadPersonInfo reads the account from UserAccountManager, fills personInfoList in
 * display order and then sets up the RecyclerView. The adapter draws row 0 as a round avatar image
 * and every other row as a title plus text. If no account or user info is available, a toast is
 * shown and the list is never attached.
 */
package cn.brarerix.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.brarerix.R;
import cn.brarerix.model.PersonInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LoginPersonalInfoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private String schoolCode;
    private String userId;
    private UserInfoModel userInfo;
    private UserAccountModel accountInfo;
    private List<PersonInfoModel> personInfoList = new ArrayList<>();

    public static LoginPersonalInfoFragment newInstance() {
        return new LoginPersonalInfoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_personal_info;
    }

    @Override
    public void initData() {
        loadPersonInfo();
    }

    @Override
    public void initRootView(View rootView) {
        recyclerView = findView(rootView, R.id.personal_info);
    }

    private void loadPersonInfo() {

        accountInfo = UserAccountManager.getInstance().getLoginUser(getActivity());
        userInfo = accountInfo != null ? accountInfo.getUserInfoModel() : null;

        // Returns before any row is built, so the RecyclerView gets no adapter and stays empty.
        if (accountInfo == null || userInfo == null) {
            showToast("获取个人信息失败，请重新登录");
            return;
        }

        schoolCode = accountInfo.getRelationListEntity().getSchool_code();
        userId = accountInfo.getRelationListEntity().getUser_id();

        // The avatar row carries no text; its image is loaded in bindItem from the account's
        // avatar.
        PersonInfoModel img = new PersonInfoModel();
        img.setTitleName("头像");
        img.setInfo("");

        PersonInfoModel name = new PersonInfoModel();
        name.setTitleName("姓名");
        name.setInfo(accountInfo.getUserInfoModel().getName());

        PersonInfoModel kid = new PersonInfoModel();
        kid.setTitleName("Kid");
        kid.setInfo(accountInfo.getKid());

        PersonInfoModel phone = new PersonInfoModel();
        phone.setTitleName("手机号");
        // An empty phone number shows 暂无 instead of a blank row.
        phone.setInfo(TextUtils.isEmpty(accountInfo.getPhone()) ? "暂无" : accountInfo.getPhone());

        PersonInfoModel classModel = new PersonInfoModel();
        classModel.setTitleName("班级");
        // The first line is the grade and class names joined by a space. Each class_arr entry adds
        // one more line, so grade G, class A and one extra class B give "G A\nB".
        StringBuffer message = new StringBuffer(userInfo.getGrade_name() + " " + userInfo.getClass_name());

        if (userInfo.getClass_arr() != null && userInfo.getClass_arr().size() != 0) {
            for (int i = 0; i < userInfo.getClass_arr().size(); i++) {
                message.append("\n").append(userInfo.getClass_arr().get(i).getClass_name());
            }
        }

        classModel.setInfo(message.toString());


        PersonInfoModel schoolModel = new PersonInfoModel();
        schoolModel.setTitleName("学校");
        schoolModel.setInfo(getSchoolDisplayName());

        // Order matters, because bindItem treats position 0 as the avatar row. Rows are appended,
        // so each call of this method adds six more.
        personInfoList.add(img);
        personInfoList.add(name);
        personInfoList.add(kid);
        personInfoList.add(phone);
        personInfoList.add(classModel);
        personInfoList.add(schoolModel);

        setupRecyclerView();

    }


    /**
     * Falls back to 未匹配到学校 when the account has no school name.
     */
    private String getSchoolDisplayName() {

        return TextUtils.isEmpty(accountInfo.getSchoolName())
                ? "未匹配到学校"
                : accountInfo.getSchoolName();
    }

    private void setupRecyclerView() {


        // The adapter is built only once. Later calls just refresh it, since it reads
        // personInfoList directly.
        if (adapter == null) {

            adapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, final int position) {

                    if (position == 0) {

                        holder.setVisibility2(R.id.personal_content, View.GONE);
                        holder.setVisibility2(R.id.personal_img, View.VISIBLE);

                        SimpleDraweeView img = holder.findView(R.id.personal_img);
                        RoundingParams roundingParams = new RoundingParams();
                        roundingParams.setRoundAsCircle(true);
                        img.getHierarchy().setRoundingParams(roundingParams);

                        // Read from the account rather than from personInfoList, whose first entry
                        // has empty info.
                        String headImage = accountInfo.getUserInfoModel().getAvatar();

                        AppUtils.loadImage(
                                img,
                                AppUtils.resolveImageUrl(getActivity(), headImage));
                        // The avatar row still shows its title text next to the image.
                        holder.setText2(R.id.personal_name, personInfoList.get(position).getTitleName());

                    } else {

                        holder.setVisibility2(R.id.personal_content, View.VISIBLE);
                        holder.setVisibility2(R.id.personal_img, View.GONE);

                        holder.setText2(R.id.personal_name, personInfoList.get(position).getTitleName());
                        holder.setText2(R.id.personal_content, personInfoList.get(position).getInfo());
                    }

                }

                @Override
                public int resolveItemType(int viewType) {
                    // Every row uses the same layout; the visibility switches in bindItem choose
                    // between image and text.
                    return R.layout.main_item_login_personal_info;
                }

                @Override
                public boolean isItemClickable() {
                    // Rows do not respond to taps.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return personInfoList.size();
                }
            };

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {

            adapter.notifyDataSetChanged();
        }
    }

}
