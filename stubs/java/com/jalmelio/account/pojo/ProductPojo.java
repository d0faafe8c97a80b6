// Stand-in for the maker's sign-in SDK: one product (app) that accepts the same account.
package com.jalmelio.account.pojo;

public class ProductPojo {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    /** Icon image URL. */
    public String getIcon() {
        return icon;
    }
}
