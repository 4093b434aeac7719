/*
 * Makes smaller JPEG copies of images from file paths, saves them on external storage and returns
 * the new paths. createPicDir builds the root folder and its "zcsimage" subfolder. Call it before
 * either saveWatermarkImages method, because those methods only create the file itself: if the
 * folder is missing, createNewFile throws, the exception is caught and null is returned. Both save
 * methods decode the image through getCompressImageFromPath, which downsamples it to RGB_565. They
 * name the file from the source's last-modified time plus a random number, then write it through
 * save, which recycles the bitmap.
 */
package com.lorrorix.lmd.aidoor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bluejamesbond.text.Console;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * 工单图片处理类
 *
 */
public class PictureUtil {

    /**
     * 图片缓存到SD卡的根目录
     */
    private static final String ROOT_DIRECTORY = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator + "zcs";


    /**
     * The path is built once, when the class loads, from the external storage directory.
     */
    public static String getWorkorderRootDirectory() {
        return ROOT_DIRECTORY;
    }

    /**
     * 创建图片目录
     */
    public static boolean createPicDir() {

        try {
            File rootDir = new File(getWorkorderRootDirectory());
            if (!rootDir.exists()) {
                // mkdir creates only one level, so the root must exist before the subfolder. Its
                // return value is ignored, so true comes back even when creation fails, unless
                // something throws.
                rootDir.mkdir();
            }
            File file = new File(getWorkorderRootDirectory() + "/zcsimage");
            if (!file.exists()) {
                file.mkdir();
            }


            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * 报修图片压缩后保存到图片目录，返回保存路径列表
     */
    public static ArrayList<String> saveWatermarkImages(Context context,
                                                        ArrayList<String> urls) {
        try {
            ArrayList<String> newurls = new ArrayList<String>();
            // One failed image makes the whole call return null, and files already written are not
            // deleted.
            for (int i = 0; i < urls.size(); i++) {
                Bitmap bitmap = getCompressImageFromPath(urls.get(i));

                // The name is the 14-digit time stamp followed by a random number from 0 to 99998.
                // A missing source has lastModified 0, so its name comes from the epoch.
                String filename = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new File(urls.get(i)).lastModified())
                        + new Random().nextInt(99999);

                String savepath = getWorkorderRootDirectory() + "/zcsimage/" + filename + ".jpg";
                Console.log("PictureUtil", "路径=-=" + savepath);
                File file = new File(savepath);
                if (!file.exists()) {// 如果文件不存，则在该路径下新建
                    file.createNewFile();
                }
                // save also returns false when decoding returned null, for example when the file
                // cannot be read as an image.
                if (!save(bitmap, file, Bitmap.CompressFormat.JPEG, true)) {
                    return null;
                }
                newurls.add(savepath);
            }
            return newurls;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * 工单图片压缩后保存到图片目录，返回保存路径
     */
    public static String saveWatermarkImages(Context context, String url) {
        try {

            Bitmap bitmap = getCompressImageFromPath(url);
            // Same as the list version, except that a hyphen separates the date from the time in
            // the name.
            String filename = new SimpleDateFormat("yyyyMMdd-HHmmss")
                    .format(new File(url).lastModified())
                    + new Random().nextInt(99999);

            String savepath = getWorkorderRootDirectory() + "/zcsimage/" + filename + ".jpg";
            Console.log("PictureUtil", "路径=-=" + savepath);
            File file = new File(savepath);
            if (!file.exists()) {// 如果文件不存，则在该路径下新建
                file.createNewFile();
            }
            return save(bitmap, file, Bitmap.CompressFormat.JPEG, true) ? savepath : null;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    private static Bitmap getCompressImageFromPath(String srcPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // loaded.
        BitmapFactory.decodeFile(srcPath, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // 按宽度约600像素取样
        int inSampleSize = srcWidth / 600;
        // Example: 4000 px wide gives 6. The decoder may round this to a power of two. Images
        // narrower than 600 give 0, which BitmapFactory treats as 1, meaning full size.
        options.inSampleSize = inSampleSize;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * Writes src to file at quality 30 out of 100. Returns false for an empty bitmap or an
     * IOException. With recycle true, the caller must not use src afterwards.
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format,
                               boolean recycle) {

        if (isEmptyBitmap(src)) {
            return false;
        }

        boolean ret = false;

        try {

            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    file));

            try {
                ret = src.compress(format, 30, os);// 把位图输出到指定的文件中
            } finally {
                // Closing in finally releases the file even if compress throws.
                os.close();
            }

            // Recycling is skipped when an IOException occurred, so the bitmap stays usable in
            // that case.
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断Bitmap对象是否为空。
     *
     * @param src
     *            源图片。
     * @return 是否为空。
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }
}
