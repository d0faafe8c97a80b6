/*
 * Empty base class extended by PullNewsListBean and PushItem.
 */
package com.cytavio.treehole.serialize;

public class GsonBean {

}
