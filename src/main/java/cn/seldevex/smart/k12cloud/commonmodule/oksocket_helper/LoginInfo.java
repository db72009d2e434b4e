/*
 * Keeps the selected class name and id in static fields and builds the JSON this client sends with
 * Type "S". The login body goes out from SocketManager under "01" after a "04" packet, and class
 * commands go out under "52".
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import android.content.Context;

import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

    private static String className;

    private static int classId;

    public static void setClassId(int id) {
        classId = id;
    }

    public static String getClassName() {
        return className;
    }

    public static void setClassName(String name) {
        className = name;
    }

    public static String buildLoginJson(Context context) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("Name", UserAccountManager.getInstance().getLoginUser(context).getUserInfoModel().getName());
        object.put("Type", "S");
        object.put("Kid", UserAccountManager.getInstance().getLoginUser(context).getKid());
        // Android's JSONObject drops a key whose value is null, so an unset class name omits
        // ClassName; an unset classId is sent as 0.
        object.put("ClassName", className);
        object.put("ClassId", classId);
        Logger.logInfo("doLoginJson = "+object.toString());
        return object.toString();
    }

    public static void sendClassCommand(Context context,int cmd,int flag) {
        // Any exception is printed and swallowed, including a NullPointerException from
        // sendMessage before SocketManager.connect has run, so callers get no failure signal.
        try{
            JSONObject object = new JSONObject();
            object.put("Cmd", cmd);
            object.put("Type", "S");
            object.put("Kid", UserAccountManager.getInstance().getLoginUser(context).getKid());
            object.put("Flag", flag);
            SocketManager.getInstance().sendMessage("52",object.toString());
        }catch(Exception e){
            e.printStackTrace();
        }


    }
}
