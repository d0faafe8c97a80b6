package com.cytavio.treehole.write.utils;

import java.io.File;

/**
 * Callbacks for one compression: start, then either the output file or an error.
 */
public interface OnCompressListener {
    /**
     *开始压缩
     */
    void onStart();

    /**
     * 压缩成功
     *
     * @param file 压缩后的图片文件
     */
    void onSuccess(File file);

    /**
     * 压缩失败
     * @param e
     */
    void onError(Throwable e);
}
