// Stand-in for the maker's sign-in SDK: QQ login; the app id is ignored.
package com.jalmelio.account.thirdparty.qq;

import com.jalmelio.account.thirdparty.ThirdPartyAccount;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;

public class QQAccount extends ThirdPartyAccount {

    public QQAccount() {
        super(ThirdPartyAccountType.QQ);
    }

    public static void setAppid(String appid) {
    }
}
