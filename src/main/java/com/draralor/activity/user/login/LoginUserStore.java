/*
 * Keeps the accounts that have logged in on the device as one JSON array in PreferenceStore, keyed
 * by pid, and every call reads and parses the whole array first. Save inserts or replaces an
 * account, update edits the profile fields of an existing one, remove drops one, and the getters
 * filter by login type or pid. Save and update also choose head colour 1 or 2 by comparing the
 * account with other entries of the same sex and the same last name, ignoring case, and copy that
 * colour to the application's current user info. Parse or write exceptions are printed and
 * swallowed.
 */
package com.draralor.activity.user.login;

import android.text.TextUtils;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.settings.PreferenceStore;

import java.util.ArrayList;

public class LoginUserStore {

    /**
     * Holder is initialised only on the first getInstance call, and the JVM's class initialisation
     * makes that single creation thread-safe.
     */
    private static class Holder {
        private static LoginUserStore instance = new LoginUserStore();
    }

    public static LoginUserStore getInstance() {
        return Holder.instance;
    }

    private LoginUserStore() {
    }


    public void saveLoginUser(LoginUserInfoBean loginUserInfoBean) {
        String usersStr = PreferenceStore.getLoginUserinfoList();

        ArrayList<LoginUserInfoBean> users = new ArrayList<>();

        // Null beans and pid 0 are ignored and nothing is written; pid is the key used to match
        // stored accounts.
        if (loginUserInfoBean == null || 0 == loginUserInfoBean.getPid()) {
            return;
        }

        try {
            // Nothing stored yet: the list is just this account and no head colour is chosen.
            if (TextUtils.isEmpty(usersStr)) {
                users.add(loginUserInfoBean);
            } else {
                users = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);

                // A null parse result is treated like an empty list.
                if (null == users) {
                    users = new ArrayList<>();
                    users.add(loginUserInfoBean);
                } else if (users.size() <= 0) {
                    users.add(loginUserInfoBean);
                } else {
                    // The scan does not stop at the first match, so with duplicate pids the last
                    // matching index is the one replaced.
                    int isExistIndex = -1;
                    // 查找已保存的同一用户，沿用其头像颜色
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i) == null) {
                            continue;
                        } else if (loginUserInfoBean.getPid() == users.get(i).getPid()) {
                            // Carries over the saved colour, so an account that passes none of the
                            // comparisons below keeps the colour it already had.
                            loginUserInfoBean.getUserInfo().setHeadIndexColor(users.get(i).getUserInfo().getHeadIndexColor());
                            isExistIndex = i;
                        }
                    }


                    // New account: every other entry with the same sex and non-empty last names is
                    // compared, and because this loop never breaks, the last such entry decides.
                    // Example: saved A (last name Li, colour 1) then B (Wang, colour 2), new
                    // account li, all the same sex; A gives 2, then B gives 1, so 1 is stored.
                    if (-1 == isExistIndex) {
                        // 不包含
                        for (int i = 0; i < users.size(); i++) {
                            if (loginUserInfoBean.getPid() == users.get(i).getPid() || users.get(i) == null || users.get(i).getUserInfo() == null) {
                                continue;
                            }
                            if (loginUserInfoBean.getUserInfo().getSex() != users.get(i).getUserInfo().getSex()
                                    || TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getLastName())
                                    || TextUtils.isEmpty(users.get(i).getUserInfo().getLastName())) {
                                continue;
                            }
                            if (users.get(i).getUserInfo().getLastName().equalsIgnoreCase(loginUserInfoBean.getUserInfo().getLastName()) && users.get(i).getUserInfo().getHeadIndexColor() == 1) {
                                loginUserInfoBean.getUserInfo().setHeadIndexColor(2);
                                // The application's current user info is kept in step with the
                                // stored colour.
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(2);

                            } else {
                                loginUserInfoBean.getUserInfo().setHeadIndexColor(1);
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(1);

                            }
                        }
                        // Appended at the end, after its colour is settled.
                        users.add(loginUserInfoBean);

                    } else {
                        // Known account: it is replaced at its old position, and this loop stops
                        // at the first entry with an equal last name and colour 1, giving 2, while
                        // earlier qualifying entries only set 1. Example: B (Wang, colour 2) then
                        // A (Li, colour 1), account li; B sets 1, A sets 2 and stops, so 2 is
                        // kept.
                        users.set(isExistIndex, loginUserInfoBean);
                        for (int i = 0; i < users.size(); i++) {
                            if (isExistIndex == i || users.get(i) == null || users.get(i).getUserInfo() == null) {
                                continue;
                            }
                            if (loginUserInfoBean.getUserInfo().getSex() != users.get(i).getUserInfo().getSex()
                                    || TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getLastName())
                                    || TextUtils.isEmpty(users.get(i).getUserInfo().getLastName())) {
                                continue;
                            }
                            if (users.get(i).getUserInfo().getLastName().equalsIgnoreCase(loginUserInfoBean.getUserInfo().getLastName()) && users.get(i).getUserInfo().getHeadIndexColor() == 1) {
                                users.get(isExistIndex).getUserInfo().setHeadIndexColor(2);
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(2);

                                break;
                            } else {
                                users.get(isExistIndex).getUserInfo().setHeadIndexColor(1);
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(1);

                            }
                        }
                    }
                }
            }
            // The whole list is serialised and written back, replacing what was stored; an
            // exception thrown before this write leaves the stored value as it was.
            String gsonString = CSJSONParseUtil.toJson(users);
            PreferenceStore.setLoginUserinfoList(gsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns null when userInfo is null, which saveLoginUser ignores, so the result can be passed
     * straight to it.
     */
    public LoginUserInfoBean buildLoginUser(CSUserInfo userInfo, String password, int loginType) {
        LoginUserInfoBean loginUserInfoBean = null;
        if (null != userInfo) {
            loginUserInfoBean = new LoginUserInfoBean(userInfo.getPid(), userInfo.getLoginname(), password, loginType, userInfo);
        }
        return loginUserInfoBean;
    }

    public void removeLoginUser(LoginUserInfoBean loginUserInfoBean) {
        String usersStr = PreferenceStore.getLoginUserinfoList();
        ArrayList<LoginUserInfoBean> users = new ArrayList<>();

        if (loginUserInfoBean == null || 0 == loginUserInfoBean.getPid()) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(usersStr)) {
                users = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);

                if (null == users || users.size() <= 0) {
                    return;
                }
                // Only the first entry with the given pid is removed, and storage is rewritten
                // only when one was found; an empty list or no stored value leaves it untouched.
                int isExistIndex = -1;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i) == null) {
                        continue;
                    }
                    if (loginUserInfoBean.getPid() == users.get(i).getPid()) {
                        isExistIndex = i;
                        break;
                    }
                }
                if (-1 != isExistIndex) {
                    users.remove(isExistIndex);
                    String gsonString = CSJSONParseUtil.toJson(users);
                    PreferenceStore.setLoginUserinfoList(gsonString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list exactly as the parser gives it; the empty list is returned only when
     * nothing is stored or parsing throws before the assignment.
     */
    public ArrayList<LoginUserInfoBean> getLoginUsers() {
        String usersStr = PreferenceStore.getLoginUserinfoList();
        ArrayList<LoginUserInfoBean> users = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(usersStr)) {
                users = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 根据登录类型获取用户列表
     */
    public ArrayList<LoginUserInfoBean> getLoginUsersByType(int loginType) {
        // A null parse result makes the loop throw, which is caught, so the empty list is
        // returned; null entries are skipped.
        String usersStr = PreferenceStore.getLoginUserinfoList();
        ArrayList<LoginUserInfoBean> users = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(usersStr)) {
                ArrayList<LoginUserInfoBean> temp = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);
                for (LoginUserInfoBean bean : temp) {
                    if (null != bean && loginType == bean.getLoginType()) {
                        users.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 根据pid获取对应账号的登录方式
     */
    public int getLoginTypeByPid(long pid) {
        // -1 means that no stored entry has this pid, that nothing is stored, or that parsing
        // failed; otherwise the first matching entry's type is returned.
        int loginType = -1;
        String usersStr = PreferenceStore.getLoginUserinfoList();
        try {
            if (!TextUtils.isEmpty(usersStr)) {
                ArrayList<LoginUserInfoBean> temp = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);
                for (LoginUserInfoBean bean : temp) {
                    if (null != bean && pid == bean.getPid()) {
                        return bean.getLoginType();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginType;
    }

    public void updateLoginUser(CSUserInfo userInfo, String password) {
        String usersStr = PreferenceStore.getLoginUserinfoList();
        ArrayList<LoginUserInfoBean> users = new ArrayList<>();

        // Only accounts already stored are updated; a null userInfo or pid 0 returns without
        // writing.
        if (userInfo == null || 0 == userInfo.getPid()) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(usersStr)) {
                users = CSJSONParseUtil.fromJsonArray(usersStr, LoginUserInfoBean.class);

                if (null != users && users.size() > 0) {
                    int isExistIndex = -1;
                    LoginUserInfoBean loginUserInfoBean = null;
                    // There is no break, so with duplicate pids the last match is the one updated.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i) == null) {
                            continue;
                        }
                        if (userInfo.getPid() == users.get(i).getPid()) {
                            loginUserInfoBean = users.get(i);
                            isExistIndex = i;
                        }
                    }
                    if (null != loginUserInfoBean && -1 != isExistIndex) {
                        // A null or empty password keeps the stored one.
                        if (!TextUtils.isEmpty(password))
                            loginUserInfoBean.setPassword(password);

                        // Only surname, first name, birth date and sex are copied; other stored
                        // fields, including the head colour, stay as saved until the loop below.
                        loginUserInfoBean.getUserInfo().setSurname(userInfo.getSurname());
                        loginUserInfoBean.getUserInfo().setFirstname(userInfo.getFirstname());
                        loginUserInfoBean.getUserInfo().setBirthdate(userInfo.getBirthdate());
                        loginUserInfoBean.getUserInfo().setSex(userInfo.getSex());
                        users.set(isExistIndex, loginUserInfoBean);

                        // The colour is recomputed the same way as in the known-account branch of
                        // saveLoginUser, since the copied sex may now match another entry.
                        for (int i = 0; i < users.size(); i++) {
                            if (isExistIndex == i || users.get(i) == null || users.get(i).getUserInfo() == null) {
                                continue;
                            }
                            if (loginUserInfoBean.getUserInfo().getSex() != users.get(i).getUserInfo().getSex()
                                    || TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getLastName())
                                    || TextUtils.isEmpty(users.get(i).getUserInfo().getLastName())) {
                                continue;
                            }
                            if (users.get(i).getUserInfo().getLastName().equalsIgnoreCase(loginUserInfoBean.getUserInfo().getLastName()) && users.get(i).getUserInfo().getHeadIndexColor() == 1) {
                                users.get(isExistIndex).getUserInfo().setHeadIndexColor(2);
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(2);

                                break;
                            } else {
                                users.get(isExistIndex).getUserInfo().setHeadIndexColor(1);
                                VitaPhoneApplication.getInstance().getUserInfo().setHeadIndexColor(1);

                            }
                        }
                    }
                }
            }
            // Written even when no entry matched; if nothing was stored, the empty list is
            // serialised in its place.
            String gsonString = CSJSONParseUtil.toJson(users);
            PreferenceStore.setLoginUserinfoList(gsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
