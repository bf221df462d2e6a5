/*
 * Shrinks image files to fit a size bound. The bitmap is first read for its dimensions only, then
 * decoded at a reduced sample size when it is larger than the bound. compressPicture also writes
 * the result as a JPEG at quality 80 into a folder on external storage, under a name taken from
 * the current time, and returns its path, or an empty string on failure.
 * compressPictureToThumbnail returns the bitmap without saving it.
 */
package com.belvilin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * 缩放图片
 *
 */
public class CompressPicture {
    private static final String TAG = CompressPicture.class.getSimpleName();

    /**
     * Bounds the picture to 1000 by 1000 pixels and saves it under the CompressImages folder;
     * synchronized so calls on one instance run one at a time.
     */
    public synchronized String compressPicture(Context context, String filename) {
        return getCompressPictureURL(context, filename, 1000, 1000, "CompressImages");
    }

    /**
     * Bounds to 200 by 200 and returns the bitmap unsaved, or null if the file cannot be decoded.
     */
    public Bitmap compressPictureToThumbnail(String fileName) {
        return getCompressBitmap(fileName, 200, 200);
    }

    private String getCompressPictureURL(Context context, String filename,
                                         int maxWidth, int maxHeight, String saveFolder) {
        Bitmap bitmap = getCompressBitmap(filename, maxWidth, maxHeight);
        return createCompressImage(context, bitmap, saveFolder);
    }

    public Bitmap getCompressBitmap(String filename, int maxWidth, int maxHeight) {
        Bitmap result;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag the decoder reads only the header and returns no pixels, leaving the size
        // in outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        int desWidth;
        int desHeight;
        // A picture within both bounds is decoded at full size.
        if (srcWidth <= maxWidth && srcHeight <= maxHeight) {
            result = BitmapFactory.decodeFile(filename);
        } else {
            double ratio;
            if (srcWidth > srcHeight) {
                // Integer division truncates before the double is stored, so for 1500 by 900 with
                // a bound of 1000 the ratio is 1 and the height stays 900.
                ratio = srcWidth / maxWidth;
                desWidth = maxWidth;
                desHeight = (int) (srcHeight / ratio);
            } else {
                ratio = srcHeight / maxHeight;
                desHeight = maxHeight;
                desWidth = (int) (srcWidth / ratio);
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Adding one keeps the sample size above 1 whenever this branch runs; in the 1500 by
            // 900 example it is 2, so the decoder reads every second pixel on each side, giving
            // 750 by 450.
            newOpts.inSampleSize = (int) (ratio) + 1; // 采样率
            newOpts.inJustDecodeBounds = false;
            newOpts.outWidth = desWidth;
            newOpts.outHeight = desHeight;
            result = BitmapFactory.decodeFile(filename, newOpts); // 进行二次加载
        }

        return result;
    }

    private String createCompressImage(Context context, Bitmap bitmap,
                                       String saveFolder) {
        String url = "";
        // JPEG quality on the 0 to 100 scale.
        int quality = 80;
        // 需要保存的地址
        String compressImagePath = FileUtil.getSDPath(context) + "/GarraVex/BBS/"
                + saveFolder + "/";
        File folder = new File(compressImagePath);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        // 保存的路径 + 名称， 如： rootPath + /Images/picname
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(compressImagePath + "/" + fileName);
        String rename = System.currentTimeMillis() + ".jpg";
        File newFile = new File(file.getAbsolutePath() + "/" + rename);
        file.renameTo(newFile);
        newFile.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // A file that does not decode as a picture gives a null bitmap and is treated as a
            // failed write.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    L.e(TAG, "生成图片异常：" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                L.e(TAG, "compressPicture生成图片异常");
                // 失败
                IOUtils.closeQuietly(out);
                return url;
            }
            // The path is set only after the JPEG was written; any earlier failure leaves it
            // empty.
            url = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            L.e(TAG, "找不到文件");
            e.printStackTrace();
        }

        // The bitmap exists only to be written here, so its pixel memory is released once saving
        // is done.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return url;
    }
}
