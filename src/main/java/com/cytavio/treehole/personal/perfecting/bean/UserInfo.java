/*
 * Response body that nests the User two levels deep, so callers read it as getData().getProfile().
 */
package com.cytavio.treehole.personal.perfecting.bean;

import com.cytavio.treehole.Bean.ResponseBase;

// Profile response (v1/user/profile).
public class UserInfo extends ResponseBase {
    private Profile data;

    public Profile getData() {
        return data;
    }

    public static class Profile {
        private User profile;

        public User getProfile() {
            return profile;
        }
    }
}
