package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import cn.seldevex.smart.k12cloud.commonmodule.BaseApplication;
import cn.seldevex.smart.k12cloud.commonmodule.model.BaseSocketModel;
import cn.seldevex.smart.k12cloud.commonmodule.model.ScreenStateModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

/**
 * Builds the bodies of commands the student sends.
 */
public class SocketCommandFactory {

    private static UserAccountModel loginUser() {
        return UserAccountManager.getInstance().getLoginUser(BaseApplication.getInstance().getApplicationContext());
    }

    public static String getKid() {
        return loginUser().getKid();
    }

    /**
     * "81" to the group screen: {"Cmd":cmd,"Data":{"Kid","Name","IsStart"}}.
     */
    public static String buildScreenCmd(String cmd, boolean start) {
        ScreenStateModel state = new ScreenStateModel();
        state.setKid(getKid());
        state.setName(loginUser().getUserInfoModel().getName());
        state.setStart(start);
        return AppUtils.getGson().toJson(new BaseSocketModel<>(cmd, state));
    }

    /**
     * Sends the marked answers back to the PC as "48".
     */
    public static void sendCorrectResult(String json) {
        SocketManager.getInstance().sendMessage("48", json);
    }
}
