/*
 * Static checks for login, account, password and profile input. Eight methods return -1 when all
 * checks pass and otherwise the resource id of the first check that fails, so the order of the
 * checks decides which message the user sees. validateUserInfo and validateBodyInfo instead return
 * 0 on pass and -1 on failure. validateMobilePasswordConfirm first runs validateMobilePassword,
 * and validateRegisterPassword first runs validateLoginInput, and each returns that method's
 * failure id unchanged.
 */
package com.draralor.validation;

import android.text.TextUtils;

import app.util.SsnCodec;
import com.draralor.R;
import com.draralor.sms.SmsSignUtil;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.StringUtil;

/**
 * 工具类，用于校验用户输入。
 *
 * 各校验方法返回-1表示校验通过，否则返回对应提示文字的资源id。
 */
public class InputValidator {

    /**
     * 校验手机号码和验证码
     */
    public static int validateLoginInput(String userName, String mcVerify) {
        // Any value other than -1 from validatePhone is returned as is, so its message ids reach
        // the caller directly.
        int ret = SmsSignUtil.validatePhone(userName);
        if (-1 != ret) {
            return ret;
        }
        if (TextUtils.isEmpty(mcVerify)) {
            return R.string.login_mcVerify_empty;
        }

        return -1;
    }

    /**
     * 用户名，密码是否符合检测标准
     */
    public static int validateAccountCredentials(String username, String password) {
        // Both matches calls run before the emptiness checks, so username and password must be
        // non-null here.
        boolean userisempty = username.matches("[A-Za-z0-9\\-\\@\\.]+");
        boolean passwordempty = password.matches("[A-Za-z0-9]+");

        // 用户非空检查
        if (TextUtils.isEmpty(username)) {
            return R.string.auth_user_empty;
        }

        // An input shorter than 11 characters passes only if it starts with "cstcn" in any case.
        // For example, "CSTCN123" (8 characters) continues, while "1380013" (7 characters) returns
        // auth_phone_invalid.
        if (username.length() < 11 && !username.toLowerCase().startsWith("cstcn")) {
            return R.string.auth_phone_invalid;
        }

        if (username.length() > 20) {
            return R.string.auth_user_long;
        }

        // Allows only letters, digits, '-', '@' and '.', so "ab_c" fails here.
        if (!userisempty) {
            return R.string.auth_account_noempty;
        }

        // 密码非空检查
        if (TextUtils.isEmpty(password)) {
            return R.string.auth_pwd_empty;
        }

        // The allowed length is 6 to 20 inclusive: 6 and 20 pass, 5 is too short and 21 is too
        // long.
        if (password.length() < 6) {
            return R.string.auth_pwd_short;
        }

        if (password.length() > 20) {
            return R.string.auth_pwd_long;
        }

        // Letters and digits only, so "abc123!" fails here even though its length is valid.
        if (!passwordempty) {
            return R.string.auth_password_noempty;
        }
        return -1;
    }

    /**
     * 校验重置新密码的用户输入
     * 
     * 原密码及新密码不能为空且为6-20位，新密码与原密码不能相同，确认密码不能为空且须与新密码一致
     */
    public static int validateNewPasswordInput(String oldPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            return R.string.old_pwd_empty;

        }

        if (oldPwd.length() < 6) {
            return R.string.old_pwd_short;
        }

        if (oldPwd.length() > 20) {
            return R.string.old_pwd_long;
        }

        if (TextUtils.isEmpty(newPwd)) {
            return R.string.new_pwd_empty;
        }

        if (newPwd.length() < 6) {
            return R.string.new_pwd_error;
        }

        if (newPwd.length() > 20) {
            return R.string.new_pwd_long;
        }

        // Runs only after both lengths are valid, and the comparison is case-sensitive.
        if (TextUtils.equals(newPwd, oldPwd)) {
            return R.string.not_equals_new_old;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            return R.string.confirm_pwd_empty;
        }

        // A case-sensitive exact match; "Abc123" and "abc123" count as different.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            return R.string.new_confirm_pwd_dont_match;
        }

        return -1;
    }

    /**
     * 校验手机号码
     */
    public static int validateMobileNumber(String mobileNumber) {

        if (TextUtils.isEmpty(mobileNumber)) {
            return R.string.user_phone_empty;
        }

        // The number's format is checked by StringUtil.isMobileNO.
        if (!StringUtil.isMobileNO(mobileNumber)) {
            return R.string.auth_phone_invalid;
        }

        return -1;

    }

    /**
     * Uses the same phone checks as validateMobileNumber, and then requires only that the code is
     * non-empty, without checking its content.
     */
    public static int validateMobileAndCode(String mobile, String mCode) {
        // 手机号码非空检查
        if (TextUtils.isEmpty(mobile)) {
            return R.string.user_phone_empty;
        }

        if (!StringUtil.isMobileNO(mobile)) {
            return R.string.auth_phone_invalid;
        }

        // 验证码非空检查
        if (TextUtils.isEmpty(mCode)) {
            return R.string.auth_mcVerify_empty;
        }
        return -1;
    }

    public static int validateMobilePassword(String mobile, String mCode, String password) {
        // The match result is discarded, but the call still requires mobile to be non-null.
        mobile.matches("[A-Za-z0-9\\-\\@\\.]+");
        // Computed before the emptiness check, so password must be non-null.
        boolean passwordempty = password.matches("[A-Za-z0-9]+");

        // 手机号码非空检查
        if (TextUtils.isEmpty(mobile)) {
            return R.string.user_phone_empty;
        }

        if (!StringUtil.isMobileNO(mobile)) {
            return R.string.auth_phone_invalid;
        }

        // 验证码非空检查
        if (TextUtils.isEmpty(mCode)) {
            return R.string.auth_mcVerify_empty;
        }

        // 密码非空检查
        if (TextUtils.isEmpty(password)) {
            return R.string.auth_pwd_empty;
        }

        if (password.length() < 6) {
            return R.string.auth_pwd_short;
        }

        if (password.length() > 20) {
            return R.string.auth_pwd_long;
        }

        if (!passwordempty) {
            return R.string.auth_password_noempty;
        }
        return -1;
    }

    public static int validateMobilePasswordConfirm(String mobile, String mCode, String password, String confirmPwd) {
        // Phone, code and password rules come from validateMobilePassword, so only the
        // confirmation checks are added here.
        int ret = validateMobilePassword(mobile, mCode, password);
        if (-1 != ret) {
            return ret;
        }
        // 密码确认非空检查
        if (TextUtils.isEmpty(confirmPwd)) {
            return R.string.auth_password_not_empty_dialog;
        }
        if (!TextUtils.equals(password, confirmPwd)) {
            return R.string.same_pwd;
        }

        return -1;
    }

    /**
     * The passwords are compared before their length is checked, so two different short passwords
     * return same_pwd. Both length failures return auth_confirm_pwd_error. The password characters
     * are not checked here.
     */
    public static int validateRegisterPassword(String mobile, String mCode, String password, String confirmPwd) {
        int ret = validateLoginInput(mobile, mCode);
        if (-1 != ret) {
            return ret;
        }
        // 密码非空检查
        if (TextUtils.isEmpty(password)) {
            return R.string.auth_pwd_empty;
        }
        // 密码确认非空检查
        if (TextUtils.isEmpty(confirmPwd)) {
            return R.string.auth_password_not_empty_dialog;
        }
        if (!TextUtils.equals(password, confirmPwd)) {
            return R.string.same_pwd;
        }

        if (password.length() < 6) {
            return R.string.auth_confirm_pwd_error;
        }

        if (password.length() > 20) {
            return R.string.auth_confirm_pwd_error;
        }

        return -1;
    }

    /**
     * 检查用户输入信息：姓名、出生日期、性别、身份证，姓名去掉空格后不能为空，若主动填写身份证需要验证是否合法
     * 
     * @return 0:校验通过，-1：校验不通过
     */
    public static int validateUserInfo(CSUserInfo userInInfo) {
        // Fails only when both surname and first name are null, empty or whitespace; one real name
        // part is enough.
        if (((TextUtils.isEmpty(userInInfo.getSurname())) || (TextUtils.isEmpty(userInInfo.getSurname().trim()))) && ((TextUtils.isEmpty(userInInfo.getFirstname())) || (TextUtils.isEmpty(userInInfo.getFirstname().trim())))) {
            // 输入姓名信息为空，检查不通过
            return -1;
        }

        // A birth date of 0 is treated as missing.
        if (userInInfo.getBirthdate() == 0l) {
            // 输入出生日期信为空，检查不通过
            return -1;
        }

        // Only the codes 107 and 108 are accepted.
        if (107 != userInInfo.getSex() && 108 != userInInfo.getSex()) {
            // 输入性别信息为空，检查不通过
            return -1;
        }

        // The ID number is optional. When one is given, it must equal, ignoring case, what
        // SsnCodec.normalize returns for it.
        if (!TextUtils.isEmpty(userInInfo.getSsn())) {
            if (!userInInfo.getSsn().equalsIgnoreCase(SsnCodec.normalize(userInInfo.getSsn()))) {
                // 输入身份证错误，检查不通过
                return -1;
            }
        }

        // 通过检查
        return 0;
    }

    /**
     * 身体信息校验
     * @return 0:校验通过，-1：校验不通过
     */
    public static int validateBodyInfo(CSUserInfo userInfo) {
        // Height must be positive and weight must be above 0, so a value of 0 fails either check.
        if (!(userInfo.getHeight() > 0)) {
            // 身高非法，检查不通过
            return -1;
        }

        if (userInfo.getWeight() <= 0) {
            // 体重非法，检查不通过
            return -1;
        }

        // getIsHeight returns an object, and null means the unit choice is missing.
        if (null == userInfo.getIsHeight()) {
            // 单位信息缺失，检查不通过
            return -1;
        }

        // The remaining checks repeat those of validateUserInfo, without the name check.
        if (userInfo.getBirthdate() == 0l) {
            // 输入出生日期信为空，检查不通过
            return -1;
        }

        if (107 != userInfo.getSex() && 108 != userInfo.getSex()) {
            // 输入性别信息为空，检查不通过
            return -1;
        }

        if (!TextUtils.isEmpty(userInfo.getSsn())) {
            if (!userInfo.getSsn().equalsIgnoreCase(SsnCodec.normalize(userInfo.getSsn()))) {
                // 输入身份证错误，检查不通过
                return -1;
            }
        }

        // 通过检查
        return 0;
    }

}
