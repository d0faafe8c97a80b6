// Stand-in for the maker's sign-in SDK: hands out the device's account object and the third-party logins.
package com.jalmelio.account;

import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.qq.QQAccount;
import com.jalmelio.account.thirdparty.wechat.WechatAccount;

public class AccountFactory {

    private static final JalmelioAccount ACCOUNT = new JalmelioAccount();

    public static JalmelioAccount getJalmelioAccount() {
        return ACCOUNT;
    }

    public static ThirdPartyAccount getThirdPartyAccount(ThirdPartyAccountType type) {
        switch (type) {
            case QQ:
                return new QQAccount();
            case WECHAT:
                return new WechatAccount();
            default:
                throw new IllegalArgumentException("unsupported account type: " + type);
        }
    }
}
