// Stand-in for the maker's ad SDK: why a load gave no ad.
package com.jalmelio.orex.open;

public class XError {

    private final String mMessage;

    public XError(String message) {
        mMessage = message;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
