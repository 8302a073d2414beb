package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.media.file.MediaFileHelper;
import app.util.FileUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Video edit screen opened from the video player with "key_src_video_path" and
 * "key_video_duration" (ms). Saving writes the result next to the source under the app's video
 * name pattern, registers it and posts LOACL_RESOURCE_FILTER_VIDEO_FINISH with the new file, which
 * the player shows first.
 */
public class VideoEditActivity extends AbsActionbarActivity {

    public String srcPath;
    public long durationMs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.video_edit_title);
        srcPath = getIntent().getStringExtra("key_src_video_path");
        durationMs = getIntent().getLongExtra("key_video_duration", 0);
        FrameLayout root = new FrameLayout(this);
        TextView name = new TextView(this);
        name.setText(FileUtils.getFileName(srcPath));
        root.addView(name, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button save = new Button(this);
        save.setText(R.string.comm_btn_save);
        save.setOnClickListener(v -> save());
        root.addView(save, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    public void save() {
        String dstPath = MediaFileHelper.buildVideoPath(srcPath, durationMs / 1000);
        if (!FileUtils.copyFile(srcPath, dstPath)) {
            showMessageRes(R.string.msg_to_mp4_failed);
            return;
        }
        VBaseFile file = DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(dstPath);
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_FILTER_VIDEO_FINISH, file));
        finish();
    }
}
