/*
 * Saves a list of strings as JSON in an app-private file named by the caller, and reads it back
 * later. The save path wraps the list in PullNewsListBean, converts it with GsonUtils.beanToJson
 * and overwrites the file. The restore path parses the same file with Gson into that bean. Both
 * methods catch and print every exception instead of throwing, so a failed save gives the caller
 * no signal and a failed read returns null.
 */
package com.cytavio.treehole.serialize;

import android.content.Context;

import com.google.gson.Gson;
import com.cytavio.treehole.utils.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

public class PullNewsRestoreHelper {

    public static void saveLocalPullNewsToFile(Context context, ArrayList<String> pullNewsList, String fileName) {
        try {
            PullNewsListBean pushNewsListBean = new PullNewsListBean();
            // A null list is saved as an empty one.
            if (pullNewsList == null) {
                pullNewsList = new ArrayList<String>();
            }
            pushNewsListBean.pushNewsList = pullNewsList;
            Writer w = null;
            try {
                File f = context.getFileStreamPath(fileName);
                // Opening a FileOutputStream this way truncates any earlier content, so each save
                // replaces the whole file.
                FileOutputStream fo = new FileOutputStream(f);
                // The writer buffers its output. The close in finally flushes the JSON into the
                // file, so skipping that close could leave the file empty.
                w = new OutputStreamWriter(fo);
                w.write(GsonUtils.beanToJson(pushNewsListBean));

            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (w != null)
                    try {
                        w.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }


    }

    public static PullNewsListBean restoredPullNewsList(Context context, String fileName) {
        PullNewsListBean pullNewsList = null;

        Reader r = null;
        try {
            File file = context.getFileStreamPath(fileName);
            // 判断文件是否存在
            if (!file.exists()) {//文件不存在要创建
                file.createNewFile();
                return null;
            }

            try {
                FileInputStream fo = new FileInputStream(file);
                r = new InputStreamReader(fo);
                // Callers should read the list through getPushNewsList, which gives an empty list
                // when the JSON lacked the field.
                pullNewsList = new Gson().fromJson(r, PullNewsListBean.class);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (r != null)
                    try {
                        r.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return pullNewsList;
    }

}
