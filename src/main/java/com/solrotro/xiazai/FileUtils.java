/*
 * Helpers for files under the external storage root: an existence check, and a copy of an
 * InputStream into a named file whose directory is created first. Both build paths by joining
 * plain strings onto SDPATH, so dir and fileName are relative paths.
 */
package com.solrotro.xiazai;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD 卡文件工具, 路径都相对于 SD 卡根目录
 */
public class FileUtils {

    /**
     * The root path with a trailing slash, fixed when the object is created.
     */
    private final String SDPATH = Environment.getExternalStorageDirectory() + "/";

    /** 判断 SD 卡上的文件是否存在 */
    public boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    /** 把 InputStream 中的数据写入 SD 卡的 dir/fileName, 失败返回 null */
    public File writeToSDFromInput(String dir, String fileName, InputStream input) {
        File dirFile = new File(SDPATH + dir);
        // The result of mkdirs is not checked, because an existing directory also returns false; a
        // real failure surfaces when the FileOutputStream is opened below.
        dirFile.mkdirs();
        File file = new File(dirFile, fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            // Copies until read returns -1. The input stream is not closed here and stays the
            // caller's to close.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, and a partly written file may remain on disk.
            return null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
