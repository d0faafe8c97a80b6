package com.cytavio.treehole;

import android.content.Context;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.observer.JalmelioAccountObserver;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs a phone account in through the sign-in stand-in (registering it first when new), as the
 * account screens do; the verify code is read where the stand-in keeps it.
 */
public class TestAccounts {

    /** A phone number of its own for each call: 1391 + area digit (one per test class) + 6 digits. */
    public static String phone(char area) {
        return "1391" + area + String.format("%06d", (System.nanoTime() / 1000) % 1000000);
    }

    public static String login(String phone) {
        JalmelioAccount account = AccountFactory.getJalmelioAccount();
        account.logout();
        account.sendVerifyCode(phone, JalmelioAccount.VerifyCodeScene.REGISTER, new Observer());
        account.register(phone, "123456", code(phone, "REGISTER"), new Observer());
        account.login(phone, "123456", new Observer());
        return account.getToken();
    }

    public static String code(String phone, String scene) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jalmelio_account", Context.MODE_PRIVATE)
                .getString("code_" + scene + "_" + phone, "");
    }

    private static class Observer extends JalmelioAccountObserver {
        @Override
        protected void onSuccess() {
        }

        @Override
        protected void onFailure(int errCode, String errMsg) {
        }
    }
}
