package com.caldefen.sjjsh.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps of the signed-in user, in SharedPreferences. The fields mirror what is saved
 * (token is null when logged out); change them through the setters so both stay in step.
 */
public class SaveUtil {
    public static String token;
    public static boolean member;
    public static String userBean;

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("save_util", Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        member = sp.getBoolean("member", false);
        userBean = sp.getString("userBean", null);
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
        sp.edit().putString("token", value).apply();
    }

    public static void setUserBean(String value) {
        userBean = value;
        sp.edit().putString("userBean", value).apply();
    }

    public static void setMember(boolean value) {
        member = value;
        sp.edit().putBoolean("member", value).apply();
    }

    public static int getMemberNum() {
        return sp.getInt("member_num", 0);
    }

    public static void setMemberNum(int value) {
        sp.edit().putInt("member_num", value).apply();
    }

    public static int getRemainNum() {
        return sp.getInt("remain_num", 0);
    }

    public static void setRemainNum(int value) {
        sp.edit().putInt("remain_num", value).apply();
    }
}
