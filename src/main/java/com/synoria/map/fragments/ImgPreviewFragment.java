/*
 * Shows one picture full screen with pinch zoom through PhotoViewAttacher, and tapping the picture
 * closes the host activity. The picture is decoded from a file path when the native flag is set,
 * or otherwise read by picture id from a zip file. The factory methods store these inputs in the
 * arguments, onCreate reads them back, and onActivityCreated decodes the bitmap once the view
 * exists.
 */
package com.synoria.map.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.utils.Tools;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewFragment extends Fragment {
    private Integer picId;
    private Bitmap sourceBitmap;
    private PhotoViewAttacher mAttacher;
    private ImageView imageView;
    private String nativeDir;
    private boolean isNativePic;
    private int packageId;
    private String zipFullPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when no id was stored, as with createShowNative.
        picId = getArguments().getInt("current_selected");
        nativeDir = getArguments().getString("current_select_dir");
        zipFullPath = getArguments().getString("zipFullPath");
        // The current field value is the default, so the flag is false unless setImageType stored
        // it.
        isNativePic = getArguments().getBoolean("isNativePic", isNativePic);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.fragment_show_image, container, false);
        imageView = (ImageView) rootView
                .findViewById(R.id.fragment_show_image);
        imageView.setAdjustViewBounds(false);
        // The attacher wraps the ImageView to provide zoom and tap handling.
        mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isNativePic is kept in the arguments by setImageType, which must be called before
        // onActivityCreated.
        if (isNativePic) {
            // An empty path leaves sourceBitmap null, so the view is cleared.
            if(!TextUtils.isEmpty(nativeDir))sourceBitmap = BitmapFactory.decodeFile(nativeDir);
        } else {
            // The density is cast to int, so a density of 2.75 is passed as 2.
            sourceBitmap = Tools.getZipPicByZipPath(picId, zipFullPath, (int) getResources().getDisplayMetrics().density);
        }
        imageView.setImageBitmap(sourceBitmap);
        // update makes the attacher recompute its scaling for the newly set bitmap.
        mAttacher.update();
    }

    /**
     * Builds a fragment that reads picture PicId from the zip at zipFullPath; setImageType(false)
     * or no call selects this mode.
     */
    public static Fragment create(Integer PicId, String zipFullPath) {
        ImgPreviewFragment fragment = new ImgPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("current_selected", PicId);
        args.putString("zipFullPath", zipFullPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that decodes the file at dir; the caller must also call setImageType(true)
     * for the path to be used.
     */
    public static ImgPreviewFragment createShowNative(String dir, String zipFullPath) {
        ImgPreviewFragment fragment = new ImgPreviewFragment();
        Bundle args = new Bundle();
        args.putString("current_select_dir", dir);
        args.putString("zipFullPath", zipFullPath);
        fragment.setArguments(args);
        return fragment;
    }


    public void setImageType(boolean isNative) {
        isNativePic = isNative;
        // The flag is written into the arguments too, so onCreate reads the same value when the
        // fragment is created.
        getArguments().putBoolean("isNativePic", isNative);
    }
}
