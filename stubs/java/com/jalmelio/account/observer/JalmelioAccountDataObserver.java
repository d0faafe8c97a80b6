// Stand-in for the maker's sign-in SDK: result callback of an account action that returns data.
package com.jalmelio.account.observer;

public abstract class JalmelioAccountDataObserver<T> {

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(int errCode, String errMsg);

    public final void failure(int errCode, String errMsg) {
        onFailure(errCode, errMsg);
    }
}
