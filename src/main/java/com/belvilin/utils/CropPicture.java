package com.belvilin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the avatar steps for an activity: gallery pick (request 1), camera shot (request 3) and
 * square crop (request 2). Results arrive in the activity's onActivityResult. The camera and crop
 * write to files in FileUtil.getCameraPath.
 */
public class CropPicture {
    public static final int REQUEST_PICTURE = 1;
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_CAMERA = 3;

    /**
     * Side of the cropped avatar, in pixels.
     */
    private static final int CROP_SIZE = 300;

    private static CropPicture instance;

    private CropPicture() {
    }

    public static synchronized CropPicture getInstance() {
        if (instance == null) {
            instance = new CropPicture();
        }
        return instance;
    }

    /**
     * Opens the camera; the photo is written to the returned Uri.
     */
    public Uri selectCamera(Context context) {
        Uri uri = Uri.fromFile(newImageFile(context, "IMG_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    /**
     * Opens the gallery; the picked image's Uri comes back as the result data.
     */
    public void selectPicture(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Opens the system crop screen on source, cropping to a square JPEG written to the returned
     * file Uri.
     */
    public Uri cropPicture(Context context, Uri source) {
        Uri output = Uri.fromFile(newImageFile(context, "CROP_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity) context).startActivityForResult(intent, REQUEST_CROP);
        return output;
    }

    private File newImageFile(Context context, String prefix) {
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(FileUtil.getCameraPath(context), prefix + date + ".jpg");
    }
}
