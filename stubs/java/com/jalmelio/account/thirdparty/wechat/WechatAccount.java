// Stand-in for the maker's sign-in SDK: WeChat login.
package com.jalmelio.account.thirdparty.wechat;

import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;

public class WechatAccount extends ThirdPartyAccount {

    private static String sAppid;

    public WechatAccount() {
        super(ThirdPartyAccountType.WECHAT);
    }

    public static void setAppid(String appid) {
        sAppid = appid;
    }

    @Override
    protected String getAppid() {
        return sAppid;
    }
}
