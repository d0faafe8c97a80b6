/*
 * Plain serializable holder; every field starts null or false until filled.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

/**
 * Description: 主列表交互用户信息
 *
 */
public class InteracTIveUserBean implements Serializable {
    public String avatar;
    public String uid;
    public String nickname;
    public boolean isFollow;
}
