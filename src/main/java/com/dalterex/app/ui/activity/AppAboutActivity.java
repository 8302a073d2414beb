/*
 * Builds the app's About screen: it shows the version, hides rows whose configured strings are
 * empty, and routes every row tap through one click handler. onCreate inflates the layout, looks
 * up the four optional extension rows and the update controller, then calls refreshViews, which
 * sets the remaining visibilities and registers this activity as listener; taps reach onClick only
 * after refreshViews has run. Taps open links, copy text to the clipboard, start the feedback,
 * policy or other in-app screens, trigger an update check, or share a bundled image copied out of
 * the assets.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.StringUtils;
import lib.common.app.ui.helper.EmailHelper;
import lib.common.app.ui.helper.ShareHelper;
import app.web.jsbridge.UpdateController;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppAboutActivity extends AbsActionbarActivity implements View.OnClickListener{

    public static final String TAG = AppAboutActivity.class
			.getSimpleName();

    /**
     * Filled from ConfigMgr.appInfo.appVersion in refreshViews.
     */
    public TextView versionText;

	/**
	 * Created in onCreate; a tap on the update row calls checkUpdate(true).
	 */
	public UpdateController updateHelper;

	public ConfigTableView feedbackRow;
	/**
	 * Each extension row is shown only when its controlling string is non-empty; info rows copy
	 * their value on tap, link rows open their URL.
	 */
	public ConfigTableView extendInfo0Row;
	public ConfigTableView extendInfo1Row;
	public ConfigTableView extendLink0Row;
	public ConfigTableView extendLink1Row;


	/**
	 * 复制到剪贴板
	 */
    public final void copyToClipboard(String text) {
        // Replaces the primary clip with a plain-text item labelled "text", then confirms with the
        // shared copy-success message.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", text));
        showMessage(getString(R.string.comm_msg_copy_success));
    }

	public final void openLink(String url){
		if (!url.startsWith("http") && !url.startsWith("tmall")) {
			url = "http://" + url;
		}

		Intent openUrlIntent = new Intent();
		openUrlIntent.setAction(Intent.ACTION_VIEW);
		openUrlIntent.setData(Uri.parse(url));
		startActivity(openUrlIntent);
	}

    public void onClick(View v){

        // Each case matches a row id registered in refreshViews; registered ids with no case, such
        // as the grade row, do nothing.
        switch (v.getId()) {
			case R.id.app_about_website:
				openLink(getString(R.string.app_website));
				break;
            case R.id.app_about_email:
                EmailHelper.sendEmail(this,getString(R.string.app_email));
				break;
			case R.id.app_about_weibo:
                copyToClipboard(getString(R.string.app_weibo));
				break;
			case R.id.app_about_feedback:
				Intent intent = new Intent(this, AppFeedbackOptionActivity.class);
    			startActivity(intent);
				break;
			case R.id.app_about_wechat:
				Intent wechatIntent = new Intent(this, WechatPublicActivity.class);
				startActivity(wechatIntent);
				break;
			case R.id.app_treaty_text:
				Intent policyIntent = new Intent(this, AppPolicyActivity.class);
				// The treaty row passes from_where 1 and the service row passes 0; that value is
				// the only difference between the two cases.
				policyIntent.putExtra("from_where", 1);
				startActivity(policyIntent);
				break;
			case R.id.app_service_text:
				Intent policyIntent1 = new Intent(this, AppPolicyActivity.class);
				policyIntent1.putExtra("from_where", 0);
				startActivity(policyIntent1);
				break;
			case R.id.app_about_update:
				 updateHelper.checkUpdate(true);
				break;
            case R.id.app_about_share:
                Logger.d(TAG, "share path:" + StorageMgr.APP_SHARE_PATH);

            	File qrCodeFile = new File(StorageMgr.APP_SHARE_PATH + "qr_code.png");
				// The asset is copied only when the file is absent, so a file already on disk is
				// reused as is, and the share below runs whether or not the copy succeeded.
				if (!qrCodeFile.exists()) {
					InputStream input = null;
					FileOutputStream out = null;
					try {
						input = getAssets().open("qr_code.png");
						out = new FileOutputStream(qrCodeFile);

						int length = -1;
						byte[] buffer = new byte[1024];
						// Copies in 1 KB chunks until read returns -1, writing only the bytes
						// actually read so a short last chunk is not padded.
						while ((length = input.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}

					} catch (Exception e) {
						// 复制失败时仍继续分享
					} finally {
						// Closing in finally releases both streams even when open, read or write
						// throws.
						IoUtils.closeQuietly(input);
						IoUtils.closeQuietly(out);
					}

				}
				// Shares the same path built above, as an image.
				ShareHelper.getInstance().share(AppAboutActivity.this,"com.dalterex.navycrest.provider",
						StorageMgr.APP_SHARE_PATH +"qr_code.png", ShareHelper.SHARE_TYPE_IMG);
                break;
			case R.id.app_about_extend_info_0:
				copyToClipboard(getString(R.string.app_info_value_0));
				break;
			case R.id.app_about_extend_info_1:
				copyToClipboard(getString(R.string.app_info_value_1));
				break;
			case R.id.app_about_extend_link_0:
				openLink(getString(R.string.app_link_url_0));
				break;
			case R.id.app_about_extend_link_1:
				openLink(getString(R.string.app_link_url_1));
				break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_about);

		// Any non-empty status_bar_black string selects dark status-bar text over the transparent
		// bar.
		boolean isBlackText = !StringUtils.isEmpty(getString(R.string.status_bar_black));
		setStatusBarStyle(Color.TRANSPARENT, isBlackText);

		feedbackRow = (ConfigTableView) findViewById(R.id.app_about_feedback);

		// Info rows test the same value they copy, while link rows test app_link_value_* and open
		// app_link_url_*.
		extendInfo0Row = findViewById(R.id.app_about_extend_info_0);
		if (StringUtils.isEmpty(getString(R.string.app_info_value_0))) {
			extendInfo0Row.setVisibility(View.GONE);
		} else {
			extendInfo0Row.setVisibility(View.VISIBLE);
		}
		extendInfo1Row = findViewById(R.id.app_about_extend_info_1);
		if (StringUtils.isEmpty(getString(R.string.app_info_value_1))) {
			extendInfo1Row.setVisibility(View.GONE);
		} else {
			extendInfo1Row.setVisibility(View.VISIBLE);
		}

		extendLink0Row = findViewById(R.id.app_about_extend_link_0);
		if (StringUtils.isEmpty(getString(R.string.app_link_value_0))) {
			extendLink0Row.setVisibility(View.GONE);
		} else {
			extendLink0Row.setVisibility(View.VISIBLE);
		}
		extendLink1Row = findViewById(R.id.app_about_extend_link_1);
		if (StringUtils.isEmpty(getString(R.string.app_link_value_1))) {
			extendLink1Row.setVisibility(View.GONE);
		} else {
			extendLink1Row.setVisibility(View.VISIBLE);
		}

		versionText = (TextView) findViewById(R.id.app_version_text);
		updateHelper = new UpdateController(this);

		// Runs last because it uses versionText and the extension rows assigned above.
		refreshViews();
    }

	/**
     * 刷新视图
     */
    public final void refreshViews() {
		// Only hides rows and never shows them again, so a row hidden here stays hidden; listeners
		// are still attached to hidden rows.
		versionText.setText(ConfigMgr.appInfo.appVersion);

		findViewById(R.id.app_about_grade).setVisibility(View.GONE);
		if (StringUtils.isEmpty(getString(R.string.app_website))) {
			findViewById(R.id.app_about_website).setVisibility(View.GONE);
		}
        if (StringUtils.isEmpty(getString(R.string.app_email))) {
			findViewById(R.id.app_about_email).setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(getString(R.string.app_weibo))) {
			findViewById(R.id.app_about_weibo).setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(getString(R.string.app_wechat))) {
			findViewById(R.id.app_about_wechat).setVisibility(View.GONE);
		}
		// The share row stays visible in a single app mode only.
		if(DalterexSDK.appMode != AppMode.Viidure){
			findViewById(R.id.app_about_share).setVisibility(View.GONE);
		}

		//看有没有新的升级版本
		UpdateService updateService = DalterexSDK.getModule(UpdateService.class);
		// A non-null new version puts the new-version flag icon on the update row; the check runs
		// only here, so the icon reflects the state when refreshViews ran.
		if (updateService.getNewAppVersion() != null) {
			ConfigTableView configTableView = findViewById(R.id.app_about_update);
			configTableView.setFlagIcon(getDrawable(R.drawable.more_icon_version_new));
		}

		//非中国地区，则不显示
		if (!ConfigMgr.appInfo.curLocale.toString().startsWith("zh_CN")) {
			// Locale strings such as "zh_CN" or "zh_CN_#Hans" keep the service link and its
			// joining text, while "zh_TW" or "en_US" hide both.
			findViewById(R.id.app_and_text).setVisibility(View.GONE);
			findViewById(R.id.app_service_text).setVisibility(View.GONE);
		}

        findViewById(R.id.app_about_grade).setOnClickListener(this);
        findViewById(R.id.app_about_website).setOnClickListener(this);
		findViewById(R.id.app_about_email).setOnClickListener(this);
		findViewById(R.id.app_about_weibo).setOnClickListener(this);
		findViewById(R.id.app_about_wechat).setOnClickListener(this);
        findViewById(R.id.app_about_update).setOnClickListener(this);
        findViewById(R.id.app_about_share).setOnClickListener(this);

		extendInfo0Row.setOnClickListener(this);
		extendInfo1Row.setOnClickListener(this);
		extendLink0Row.setOnClickListener(this);
		extendLink1Row.setOnClickListener(this);

		findViewById(R.id.app_treaty_text).setOnClickListener(this);
		findViewById(R.id.app_service_text).setOnClickListener(this);
		feedbackRow.setOnClickListener(this);
    }

}
