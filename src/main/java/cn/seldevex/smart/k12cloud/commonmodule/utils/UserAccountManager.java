/*
 * Persists the logged-in user and a list of known accounts through SpUtils under two keys.
 * addAccount appends the user if its kid is new and also makes that user the login user.
 * removeAccount deletes the first entry that matches both kid and school code. Each call reads the
 * whole list, changes it and writes it all back.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;

import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号本地存储管理工具类
 */
public class UserAccountManager {

    private static volatile UserAccountManager instance = null;

    /**
     * 单例
     * @return UserAccountManager
     */
    public static UserAccountManager getInstance() {
        if (instance == null) {
            synchronized (UserAccountManager.class) {
                if (instance == null) {
                    instance = new UserAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存登录用户信息
     * @param context 上下文
     * @param user 用户model
     */
    public void saveLoginUser(Context context, UserAccountModel user) {
        SpUtils.putObject(context.getApplicationContext(), "user_account_logined_info", user);
    }

    /**
     * 获取登录用户信息
     * @param context 上下文
     * @return UserAccountModel
     */
    public UserAccountModel getLoginUser(Context context) {
        // Returns null when no user has been saved or the stored value cannot be read.
        return (UserAccountModel) SpUtils.getObject(context, "user_account_logined_info");
    }

    /**
     * 添加用户
     * @param context 上下文
     * @param user 用户model
     */
    public void addAccount(Context context, UserAccountModel user) {
        List<UserAccountModel> accounts = getAccounts(context);
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        // Duplicates are detected by kid alone. A user already in the list is not replaced, so the
        // stored entry keeps its old fields while the login user gets the new object.
        if (!containsKid(accounts, user.getKid())) {
            accounts.add(user);
        }
        saveAccounts(context, accounts);
        saveLoginUser(context, user);
    }

    /**
     * 是否包含该用户
     * @param accounts 用户集合
     * @param kid 标识id
     * @return boolean
     */
    private boolean containsKid(List<UserAccountModel> accounts, String kid) {
        if (!accounts.isEmpty()) {
            for (UserAccountModel account : accounts) {
                if (account.getKid().equals(kid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除帐号
     * @param context 上下文
     * @param user 用户model
     */
    public void removeAccount(Context context, UserAccountModel user) {
        List<UserAccountModel> accounts = getAccounts(context);
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        for (int i = 0; i < accounts.size(); i++) {
            // Removal needs both kid and school code to match, which is stricter than the kid-only
            // check used when adding.
            if (accounts.get(i).getKid().equals(user.getKid()) && accounts.get(i).getSchool_code().equals(user.getSchool_code())) {
                accounts.remove(i);
                break;
            }
        }
        // The list is written back even when no entry was removed.
        saveAccounts(context, accounts);
    }

    private void saveAccounts(Context context, List<UserAccountModel> accounts) {
        SpUtils.putObject(context.getApplicationContext(), "user_account_sp_key", accounts);
    }

    public List<UserAccountModel> getAccounts(Context context) {
        // Returns null until addAccount or removeAccount has saved a list.
        return (List<UserAccountModel>) SpUtils.getObject(context.getApplicationContext(), "user_account_sp_key");
    }
}
