// Stand-in for the maker's sign-in SDK: phone accounts, verify codes and the session, kept on the device
// (SharedPreferences "jalmelio_account"); there is no SMS, a sent code is stored under "code_<SCENE>_<phone>".
package com.jalmelio.account.jalmelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.account.observer.JalmelioAccountDataObserver;
import com.jalmelio.account.observer.JalmelioAccountObserver;
import com.jalmelio.account.pojo.ProductPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class JalmelioAccount {

    public enum VerifyCodeScene {
        REGISTER,
        BIND,
        RESET_PASSWORD,
        OTHER
    }

    private static final String TAG = "JalmelioAccount";
    private static final int ERR_PHONE = 1001;
    private static final int ERR_REGISTERED = 1002;
    private static final int ERR_NOT_REGISTERED = 1003;
    private static final int ERR_PASSWORD = 1004;
    private static final int ERR_CODE = 1005;
    private static final int ERR_NOT_INIT = 1006;
    private static final int ERR_NO_DATA = 1007;

    private static SharedPreferences sPrefs;
    private final SecureRandom mRandom = new SecureRandom();

    public static void init(Context context, boolean isDebug) {
        sPrefs = context.getSharedPreferences("jalmelio_account", Context.MODE_PRIVATE);
    }

    public boolean isLogged() {
        return sPrefs != null && !TextUtils.isEmpty(sPrefs.getString("token", null));
    }

    /** The session's token, stable per account; "" when nobody is logged in. */
    public String getToken() {
        return sPrefs == null ? "" : sPrefs.getString("token", "");
    }

    public void sendVerifyCode(String phone, VerifyCodeScene scene, JalmelioAccountObserver observer) {
        if (!check(phone, observer)) {
            return;
        }
        boolean registered = sPrefs.contains("password_" + phone);
        if (scene == VerifyCodeScene.REGISTER && registered) {
            observer.failure(ERR_REGISTERED, "该手机号已注册");
        } else if (scene == VerifyCodeScene.RESET_PASSWORD && !registered) {
            observer.failure(ERR_NOT_REGISTERED, "该手机号未注册");
        } else {
            String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            sPrefs.edit().putString(codeKey(scene, phone), code).apply();
            Log.i(TAG, "verify code for " + phone + " (" + scene + "): " + code);
            observer.success();
        }
    }

    public void register(String phone, String password, String verifyCode, JalmelioAccountObserver observer) {
        if (!check(phone, observer)) {
            return;
        }
        if (sPrefs.contains("password_" + phone)) {
            observer.failure(ERR_REGISTERED, "该手机号已注册");
        } else if (takeCode(VerifyCodeScene.REGISTER, phone, verifyCode, observer)) {
            sPrefs.edit().putString("password_" + phone, hash(password)).apply();
            observer.success();
        }
    }

    public void login(String phone, String password, JalmelioAccountObserver observer) {
        if (!check(phone, observer)) {
            return;
        }
        String stored = sPrefs.getString("password_" + phone, null);
        if (stored == null) {
            observer.failure(ERR_NOT_REGISTERED, "该手机号未注册");
        } else if (!stored.equals(hash(password))) {
            observer.failure(ERR_PASSWORD, "密码错误");
        } else {
            startSession("phone:" + phone, observer);
        }
    }

    public void resetPasswordByPhone(String phone, String password, String verifyCode, JalmelioAccountObserver observer) {
        if (!check(phone, observer)) {
            return;
        }
        if (!sPrefs.contains("password_" + phone)) {
            observer.failure(ERR_NOT_REGISTERED, "该手机号未注册");
        } else if (takeCode(VerifyCodeScene.RESET_PASSWORD, phone, verifyCode, observer)) {
            sPrefs.edit().putString("password_" + phone, hash(password)).apply();
            observer.success();
        }
    }

    /** Signs in the device's user of that third party, creating the account on first use. */
    public void loginThirdParty(ThirdPartyAccountType type, JalmelioAccountObserver observer) {
        if (sPrefs == null) {
            observer.failure(ERR_NOT_INIT, "账号服务未初始化");
            return;
        }
        String deviceId = sPrefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sPrefs.edit().putString("device_id", deviceId).apply();
        }
        startSession(type.name().toLowerCase(Locale.US) + ":" + deviceId, observer);
    }

    public void logout() {
        if (sPrefs != null) {
            sPrefs.edit().remove("token").apply();
        }
    }

    /** The stand-in has no product catalogue. */
    public void getSupportProducts(JalmelioAccountDataObserver<List<ProductPojo>> observer) {
        observer.failure(ERR_NO_DATA, "暂无产品信息");
    }

    private boolean check(String phone, JalmelioAccountObserver observer) {
        if (sPrefs == null) {
            observer.failure(ERR_NOT_INIT, "账号服务未初始化");
            return false;
        }
        if (phone == null || !phone.matches("^1[0-9]{10}$")) {
            observer.failure(ERR_PHONE, "手机号格式不正确");
            return false;
        }
        return true;
    }

    /** Accepts only the last code sent for this phone and scene, and uses it up. */
    private boolean takeCode(VerifyCodeScene scene, String phone, String code, JalmelioAccountObserver observer) {
        String stored = sPrefs.getString(codeKey(scene, phone), null);
        if (stored == null) {
            observer.failure(ERR_CODE, "请先获取验证码");
            return false;
        }
        if (!stored.equals(code)) {
            observer.failure(ERR_CODE, "验证码错误");
            return false;
        }
        sPrefs.edit().remove(codeKey(scene, phone)).apply();
        return true;
    }

    private void startSession(String account, JalmelioAccountObserver observer) {
        sPrefs.edit().putString("token", hash("jalmelio:" + account).substring(0, 32)).apply();
        observer.success();
    }

    private static String codeKey(VerifyCodeScene scene, String phone) {
        return "code_" + scene.name() + "_" + phone;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
