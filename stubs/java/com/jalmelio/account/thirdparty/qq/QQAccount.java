// Stand-in for the maker's sign-in SDK: QQ login.
package com.jalmelio.account.thirdparty.qq;

import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;

public class QQAccount extends ThirdPartyAccount {

    private static String sAppid;

    public QQAccount() {
        super(ThirdPartyAccountType.QQ);
    }

    public static void setAppid(String appid) {
        sAppid = appid;
    }

    @Override
    protected String getAppid() {
        return sAppid;
    }
}
