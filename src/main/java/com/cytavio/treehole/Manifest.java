/*
 * Declares the app's custom permission name as a string constant.
 */
package com.cytavio.treehole;

public final class Manifest {
  public static final class permission {
    public static final String treehole = "getui.permission.GetuiService.com.cytavio.treehole";
  }
}
