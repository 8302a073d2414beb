/*
 * Builds its screen in code, a full-size PhotoView with a save button over it, and shows a reduced
 * copy of the source photo. On save it copies the source file into the user image folder,
 * registers the copy with the local album and returns the new path.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import app.bootstrap.util.BitmapUtils;
import app.media.file.MediaFileHelper;
import app.util.FileUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;

/**
 * Photo edit screen opened from the photo viewer with "key_filter_image_path". Saving writes the
 * result as a new album photo under the user image folder, named by MediaFileHelper, and returns
 * its path as "key_save_image_path".
 */
public class ImageEditActivity extends AbsActionbarActivity {

    public String srcPath;
    public PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.image_edit_title);
        srcPath = getIntent().getStringExtra("key_filter_image_path");
        FrameLayout root = new FrameLayout(this);
        photoView = new PhotoView(this);
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT, so the photo fills the frame and the button sits
        // at the bottom centre above it.
        root.addView(photoView, new FrameLayout.LayoutParams(-1, -1));
        Button save = new Button(this);
        save.setText(R.string.comm_btn_save);
        save.setOnClickListener(v -> save());
        root.addView(save, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // Decoded with a 1280 by 1280 target for display only; save copies the original file, not
        // this bitmap.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(srcPath, 1280, 1280, false);
        // A photo that cannot be decoded leaves the view empty, and save still works on the file
        // path.
        if (bitmap != null) {
            photoView.displayPhoto(bitmap);
        }
    }

    public void save() {
        // The source's file name is put under USER_IMG_PATH and passed through buildImagePath,
        // which gives the final path.
        String dstPath = MediaFileHelper.buildImagePath(StorageMgr.USER_IMG_PATH + FileUtils.getFileName(srcPath));
        // On a failed copy nothing is registered and the screen stays open with no result set.
        if (!FileUtils.copyFile(srcPath, dstPath)) {
            showMessageRes(R.string.comm_btn_snapshot_failed);
            return;
        }
        // Registering first means the new photo is already in the local album when the caller
        // receives its path.
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(dstPath);
        Intent data = new Intent();
        data.putExtra("key_save_image_path", dstPath);
        setResult(RESULT_OK, data);
        finish();
    }
}
