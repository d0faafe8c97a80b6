// Stand-in for the maker's sign-in SDK: third-party login; the device's QQ/WeChat user signs in at once.
package com.jalmelio.account.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.account.AccountFactory;
import com.jalmelio.account.observer.JalmelioAccountObserver;

public abstract class ThirdPartyAccount {

    private final ThirdPartyAccountType mType;

    protected ThirdPartyAccount(ThirdPartyAccountType type) {
        mType = type;
    }

    public void login(Activity activity, JalmelioAccountObserver observer) {
        AccountFactory.getJalmelioAccount().loginThirdParty(mType, observer);
    }

    /** The stand-in answers login at once, so there is no result to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
