/*
 * Static file and asset helpers for the plugin: reading a text asset chosen by package name,
 * loading a bitmap from internal storage, a one-second call throttle, recursive deletion of a file
 * tree, and recursive copying of an asset tree onto the file system. The methods do not depend on
 * each other. The only shared state is the throttle timestamp, which the class lock guards. Most
 * failures are caught and printed, leaving an empty string, null or a partly copied tree as the
 * outcome.
 */
package com.lantevik.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class c {

    /**
     * Reads a whole text asset into one string, picking the file inside the asset directory path.
     */
    public static String readAssetText(Context context, String path, String pkgName) {

        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        String name = path + File.separator + "readme.txt";
        try {
            String[] filenames = context.getAssets().list(path);
            // The default is path/readme.txt, and the listing is searched only when it holds more
            // than one entry; e.g. path "mods", entries ["readme.txt", "p.q"] and pkgName "p.q"
            // give "mods/p.q", but a listing of just ["p.q"] still reads readme.txt.
            if (filenames.length > 1)
                for (String fn : filenames) {
                    if (fn.contentEquals(pkgName)) {
                        name = path + File.separator + pkgName;
                    }
                }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        b.b("name" + name);
        String line = "";
        String result = "";
        try {
            inputReader = new InputStreamReader(context.getAssets().open(name), "UTF-8");
            bufReader = new BufferedReader(inputReader);
            while ((line = bufReader.readLine()) != null) {
                // Every line gets a trailing "\n", including the last one, even when the asset
                // does not end with a newline.
                result += line + "\n";
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If opening or reading fails, this returns whatever was read before the failure, which is
        // "" when the open itself fails.
        return result;
    }


    /**
     * Time of the last call to checkThrottle that was let through. Its starting value of 0 means
     * the first call is never throttled.
     */
    private static long lastCallTime;

    /**
     * The image name is resolved against the app's private files directory, and null is returned
     * when the file is missing or BitmapFactory cannot decode it.
     */
    public static Bitmap loadBitmap(Context context, String image) {
        try {
            File src = new File(context.getFilesDir(), image);
            if (src.exists()) {
                return BitmapFactory.decodeFile(src.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true when called within 1000 ms of the last call that was let through. Throttled
     * calls do not move the timestamp, so calls at 5000, 5600 and 6200 ms return false, true and
     * false.
     */
    public static synchronized boolean checkThrottle() {
        long now = System.currentTimeMillis();
        boolean flag = false;
        if (now - lastCallTime < 1000) {
            flag = true;
        } else {
            lastCallTime = now;
            flag = false;
        }
        return flag;
    }


    /**
     * 递归删除文件夹和他下面的所有文件。
     *
     * @param file 要删除的文件夹的所在位置
     * @return 是否删除成功
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                // Children are removed first because File.delete fails on a non-empty directory.
                // The first failure stops the walk and leaves the rest of the tree in place.
                boolean success = deleteRecursive(new File(file, files[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * 递归复制assets中的mod文件
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            File file = new File(newPath);
            if (fileNames.length > 0) {//如果是目录

                if (!file.exists()) {
                    file.mkdirs();//如果文件夹不存在，则创建
                }
                // Each recursive call catches its own exceptions, so a child that fails to copy
                // does not stop its siblings from being copied.
                for (String fileName : fileNames) {
                    copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                file.delete();
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(newPath)) {
                    // 400 * 1024 = 409600 bytes per read.
                    byte[] buffer = new byte[400 * 1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
            // This runs for files and directories alike, so a directory's line is logged after the
            // lines for all of its children.
            b.a("Import:" + newPath);
        } catch (Exception e) {
            e.printStackTrace();
            b.a(e.toString());
        }
    }

}
