// Stand-in for the maker's sign-in SDK: WeChat login; the app id is ignored.
package com.jalmelio.account.thirdparty.wechat;

import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;

public class WechatAccount extends ThirdPartyAccount {

    public WechatAccount() {
        super(ThirdPartyAccountType.WECHAT);
    }

    public static void setAppid(String appid) {
    }
}
