// Stand-in for the maker's sign-in SDK: the third-party login kinds.
package com.jalmelio.account.thirdparty;

public enum ThirdPartyAccountType {
    QQ,
    WECHAT
}
