/*
 * Callback that maps one file path string to another string.
 */
package com.cytavio.treehole.write.utils;

public interface OnRenameListener {
    String rename(String filePath);
}
