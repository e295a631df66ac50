/*
 * Lazily works out one app root folder, on external storage when mounted or else in the cache
 * directory, with ELGlobals.ROOTPATH appended. It derives the download and saved-image folders
 * from it. Paths are cached in the singleton on first use, and each folder getter recreates its
 * folder on disk if it is missing.
 */
package com.dratatec.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtil {

    private static PathUtil mPathUtil;

    public static PathUtil get() {
        if (mPathUtil == null) {
            mPathUtil = new PathUtil();
        }
        return mPathUtil;
    }

    private String mSaveImagePath;

    private String mDownloadImagePath;

    private String root;

    private void initRootPaht(Context mContext) {
        String sdcard = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdcard = Environment.getExternalStorageDirectory().getPath();
        }
        if (TextUtils.isEmpty(sdcard)) {
            // ROOTPATH ends with a separator, so subfolder names are appended directly. For
            // example, "/storage/emulated/0" gives ".../elfinland/download".
            root = mContext.getCacheDir().getPath() + ELGlobals.ROOTPATH;
        } else {
            root = sdcard + ELGlobals.ROOTPATH;
        }
        DLog.d(this.getClass().getSimpleName(), "the path of app:" + root);
    }

    private void exitesFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private String getRootpath(Context mContext) {
        // The root is computed once from the first caller's context. Contexts passed later are
        // ignored.
        if (root == null)
            initRootPaht(mContext);
        return root;
    }

    /**
     * @Description: 获取下载文件的绝对路径
     * @return
     */
    public String getDownloadImagePath(Context mContext) {
        if (TextUtils.isEmpty(mDownloadImagePath)) {
            mDownloadImagePath = getRootpath(mContext) + "download";
        }
        // Runs on every call, so a folder deleted since the last call is created again before its
        // path is returned.
        exitesFolder(mDownloadImagePath);
        DLog.d(this.getClass().getSimpleName(), mDownloadImagePath);
        return mDownloadImagePath;
    }

    /**
     * @Description: 获取保存图片的绝对路径
     * @return
     */
    public String getSaveImagePath(Context mContext) {
        if (TextUtils.isEmpty(mSaveImagePath)) {
            mSaveImagePath = getRootpath(mContext) + "saveImage";
        }
        exitesFolder(mSaveImagePath);
        return mSaveImagePath;
    }


}
