// Stand-in for the maker's sign-in SDK: result callback of an account action without data.
package com.jalmelio.account.observer;

public abstract class JalmelioAccountObserver {

    protected abstract void onSuccess();

    protected abstract void onFailure(int errCode, String errMsg);

    /** Used by the SDK to deliver the result. */
    public final void success() {
        onSuccess();
    }

    public final void failure(int errCode, String errMsg) {
        onFailure(errCode, errMsg);
    }
}
