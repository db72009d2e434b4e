package cn.brarerix.activity;

import android.jiang.com.library.ws_ret;

import cn.brarerix.model.lianXiOnlineModels.BaseModel;
import cn.brarerix.model.lianXiOnlineModels.WeiKeiDetailResponseModel;
import cn.brarerix.utils.LianXiUtils;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;

/**
 * 微课播放 by "weike_id": looks the lesson up with weike_new/details and plays its file.
 */
public class WeiKePlayActivity extends WeiKePlayLocalActivity {

    @Override
    public void initData() {
        HttpRequests.get(this, "weike_new/details")
                .with(this)
                .addParams("uuid", getIntent().getStringExtra("weike_id"))
                .build()
                .execute(new ApiCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> model) {
                        WeiKeiDetailResponseModel data = model.getData();
                        play(LianXiUtils.isWebUrl(data.getFile_url()) ? data.getFile_url()
                                : LianXiUtils.getBaseUrl(WeiKePlayActivity.this) + "/" + data.getLocal_key());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }
                });
    }
}
