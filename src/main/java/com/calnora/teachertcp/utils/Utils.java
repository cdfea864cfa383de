/*
 * Keeps the logged-in user as Gson JSON under one SPUtils key, and offers a helper that trims a
 * trailing suffix.
 */
package com.calnora.teachertcp.utils;

import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.bean.UserBean;
import com.google.gson.Gson;

/**
 * 已登录用户的保存（Gson 存于 SPUtils）及字符串工具
 */
public class Utils {
    private static final String USER_BEAN = "userBean";

    /**
     * 保存的用户，未登录时为 null
     */
    public static UserBean getUserDataBean() {
        String json = (String) SPUtils.get(AppManager.I().getApplicationContext(), USER_BEAN, "");
        // The empty default marks a missing key, so an absent user reads as null instead of being
        // parsed.
        return json.length() == 0 ? null : new Gson().fromJson(json, UserBean.class);
    }

    /**
     * 同 getUserDataBean：读取同一个保存的用户
     */
    public static UserBean getRalvoniaEduUserDataBean() {
        return getUserDataBean();
    }

    /**
     * null 清除保存的用户
     */
    public static void saveUserBean(UserBean userBean) {
        // Removing the key instead of storing "null" keeps getUserDataBean's empty check working
        // once the user is cleared.
        if (userBean == null) {
            SPUtils.remove(AppManager.I().getApplicationContext(), USER_BEAN);
        } else {
            SPUtils.put(AppManager.I().getApplicationContext(), USER_BEAN, new Gson().toJson(userBean));
        }
    }

    /**
     * 去掉末尾的 word，如 removeLastWord("file0,file1,", ",") 得 "file0,file1"
     */
    public static String removeLastWord(String str, String word) {
        // Trims only one trailing occurrence: removeLastWord("a,,", ",") gives "a,", and a string
        // that does not end with word comes back unchanged.
        return str.endsWith(word) ? str.substring(0, str.length() - word.length()) : str;
    }
}
