/*
 * Shows a dialog with the current avatar and two buttons. Each button only forwards the choice to
 * a PicturePickerListener and then dismisses, so starting the camera or gallery is left to the
 * listener. Views are bound in onCreateView and wired in onActivityCreated, and each dismissal is
 * forwarded to the listener's onDismiss when a listener is set.
 */
package com.belvilin.componet.ui.fragment.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garravex.pad.R;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.utils.FileUtil;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.IocViewUtils;
import com.belvilin.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 头像弹出框
 */
public class PicturePickerFragment extends DialogFragment {

    public static final int PICTURE_PICKER_CAMERA = 0;
    public static final int PICTURE_PICKER_PHOTO = 1;
    /**
     * Argument key for the image URL that init passes to ImageLoaderUtil.displayImageAvatar.
     */
    public static final String KEY_IMAGE_URL = "keyImageURL";
    public static final String TAG = PicturePickerFragment.class.getSimpleName();

    @ViewInject(id = R.id.btnCamera)
    Button btnCamera;
    @ViewInject(id = R.id.btnPhoto)
    Button btnPhoto;
    @ViewInject(id = R.id.ivAvtar)
    ImageView ivAvtar;

    private PicturePickerListener pickerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.picture_picker_fragmnet,
                container, false);
        // Binding happens here, and the lifecycle calls onCreateView before onActivityCreated,
        // where init first uses btnCamera, btnPhoto and ivAvtar.
        IocViewUtils.initIocView(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * With no listener set, the buttons only dismiss and onDismiss does nothing beyond the
     * superclass.
     */
    public void setOnPictureChooseListener(PicturePickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pickerListener != null) {
            pickerListener.onDismiss();
        }
    }

    private void init() {
        try {

            // If no arguments were set, getArguments returns null; the resulting exception is
            // caught and printed, so the buttons below are still wired.
            String imageURL = getArguments().getString(KEY_IMAGE_URL);
            ImageLoaderUtil.displayImageAvatar(getActivity(), imageURL,
                    ivAvtar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives onClickCamera first, then onDismiss once dismiss() closes
                // the dialog.
                if (pickerListener != null) {
                    pickerListener.onClickCamera();
                }
                dismiss();
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerListener != null) {
                    pickerListener.onClickPhoto();
                }
                dismiss();
            }
        });

    }

    /**
     * 打开相机
     */
    @SuppressLint("SimpleDateFormat")
    private void openCamera() {
        if (!FileUtil.isExistSD()) {
            ToastUtil.show(getActivity(), R.string.common_no_sd);
        } else {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = format.format(new Date(System.currentTimeMillis()));
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    FileUtil.getCameraPath(getActivity()), date + ".jpg")));
            startActivityForResult(cameraintent, PICTURE_PICKER_CAMERA);
        }
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PICTURE_PICKER_PHOTO);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onClickCamera and onClickPhoto are called by the two buttons, and onDismiss by this
     * fragment's onDismiss override.
     */
    public interface PicturePickerListener {
        public void onResult(String filePath, Uri uri);

        public void onDismiss();

        public void onClickCamera();

        public void onClickPhoto();
    }

}
