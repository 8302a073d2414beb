/*
 * Collects feedback text plus contact details, validates them and uploads one Feedback record
 * through the messaging module's feedbackNao. onCreate runs initViews, which picks between a
 * contact layout and an order layout by app mode, then initFromIntent, which builds the Feedback
 * from the intent's type and catalog extras and wires the submit button. submitFeedback reads the
 * visible fields, fills the shared feedback object and hands it to a background task. The
 * submitting and submitDone flags stop repeated uploads, and the result code picks the dialog or
 * message shown.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.device.capability.DeviceRules;
import app.util.StringUtils;
import app.bootstrap.util.NetUtils;
import app.ui.util.DialogFactory;
import app.ui.dialog.DefaultDialog;
import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

public class AppFeedbackActivity extends InternetActivity implements View.OnClickListener {
	public static final String TAG = AppAboutActivity.class.getSimpleName();

	public TextView titleText;
	public EditText contentEdit;
	public EditText contactEdit;
	public RadioGroup contactTypeGroup;
	public RadioButton mailRadio;
	public RadioButton phoneRadio;
	public TextView submitButton;
	public ViewGroup contactLayout;

	public ViewGroup orderLayout;

	public EditText vipEmailEdit;
	public EditText vipOrderNoEdit;
	public EditText vipPhoneEdit;
	public EditText vipAddrEdit;

	/**
	 * False in one app mode only; it decides which layout is visible and which branch of
	 * submitFeedback validates contact data.
	 */
	public boolean contactNeeded = true;
	/**
	 * Created in initFromIntent and filled in by every submitFeedback call before it is passed to
	 * addFeedback.
	 */
	public Feedback feedback;

	/**
	 * True while an upload is in flight; onPostExecute resets it whatever the result.
	 */
	public boolean submitting;
	public FeedbackNao feedbackNao;

	/**
	 * Set only on result 0, after which submitFeedback ignores further taps.
	 */
	public boolean submitDone = false;

	/**
	 * 复制到剪贴板
	 */
	public final void copyToClipboard(String text) {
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

	public final void showThanksDialog(String message){
		final DefaultDialog dialog = DialogFactory.create(this, message, "feedback_dlg_thanks");
		dialog.showInActivity(this);
		dialog.setFirstButtonText(getString(R.string.comm_btn_iknown));
		// The only button dismisses the dialog and finishes the activity, so any message shown
		// this way closes the screen once confirmed.
		dialog.setFirstButtonListener((View.OnClickListener) view -> {
			dialog.dismiss();
			finish();
		});
	}

	@Override
	public void onClick(View v){

		switch (v.getId()) {
			case R.id.vip_email:
				// Opens a mail composer addressed to app_email; if startActivity throws, for
				// example when no app handles mailto, the address is copied to the clipboard
				// instead.
				Uri uri = Uri.parse("mailto:" + getString(R.string.app_email));
				try {
					Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent1);
				} catch (Exception e) {
					copyToClipboard(getString(R.string.app_email));
				}
				break;
			case R.id.vip_line:
				openLink(getString(R.string.app_link_url_0));
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_feedback);

		boolean isBlackText = !StringUtils.isEmpty(getString(R.string.status_bar_black));
		setStatusBarStyle(Color.TRANSPARENT, isBlackText);

		initViews();
		initFromIntent();
	}

	public final void initViews() {
		// The lookups below run before initFromIntent, which uses titleText, contentEdit, the
		// radio buttons and submitButton.
		contactNeeded = (DalterexSDK.appMode != AppMode.joyhouse);
		titleText = (TextView) findViewById(R.id.tv_title);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contactEdit = (EditText) findViewById(R.id.et_contact);
		contactTypeGroup = (RadioGroup) findViewById(R.id.radio_group);
		mailRadio = findViewById(R.id.rb_mail);
		phoneRadio = findViewById(R.id.rb_phone);

		submitButton = (TextView) findViewById(R.id.app_feedback_submit);

		if (DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
			findViewById(R.id.feedback_contact_des).setVisibility(View.VISIBLE);
		}

		contactLayout = findViewById(R.id.feedback_contact_layout);
		orderLayout = findViewById(R.id.feedback_order_layout);

		// Order fields are looked up only in the order branch, and submitFeedback reads them only
		// when contactNeeded is false.
		if (contactNeeded) {
			contactLayout.setVisibility(View.VISIBLE);
			orderLayout.setVisibility(View.GONE);
		} else {
			contactLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			vipOrderNoEdit = findViewById(R.id.et_vip_order_no);
			vipPhoneEdit = findViewById(R.id.et_vip_phone);
			vipEmailEdit = findViewById(R.id.et_vip_email);
			vipAddrEdit = findViewById(R.id.et_vip_addr);
			//添加点击事件
			findViewById(R.id.vip_email).setOnClickListener(this);
			findViewById(R.id.vip_line).setOnClickListener(this);
		}

	}

	public final boolean isVipOrderRequired() {
		// The first two modes return false even when phone contact is enabled; otherwise two other
		// modes, or NetUtils.isPhoneContactEnabled(), return true. The result only controls
		// whether the phone radio is shown.
		if (DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
			return false;
		} else if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam || NetUtils.isPhoneContactEnabled()) {
			return true;
		}
		return false;
	}

	public final void initFromIntent() {
		Intent intent = getIntent();
		feedback = new Feedback();
		// type defaults to 1 and catalog to 0; catalog 1 switches the title and hint to the
		// suggestion texts, and any other value to the issue texts.
		feedback.type = intent.getIntExtra("type", 1);
		feedback.catalog = intent.getIntExtra("catalog", 0);
		feedback.imei = DalterexSDK.getModule(PhoneService.class).getImei();

		feedbackNao = DalterexSDK.getModule(MsgerService.class).feedbackNao;
		if (feedback.catalog == 1) {
			titleText.setText(R.string.feedback_title_edit_suggest);
			contentEdit.setHint(R.string.feedback_hint_edit_suggest);
		} else {
			titleText.setText(R.string.feedback_title_edit_issue);
			contentEdit.setHint(R.string.feedback_hint_edit_issue);
		}

		// Mail is preselected, so getCheckedRadioButtonId normally returns the mail button's id
		// rather than -1.
		mailRadio.setChecked(true);

		phoneRadio.setVisibility(isVipOrderRequired() ? View.VISIBLE : View.GONE);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitFeedback();
			}

		});
	}


	public final void submitFeedback() {
		// Blocks a second upload while one is running and any upload after a successful one.
		if (submitting || submitDone) {
			return;
		}
		int checkedId = contactTypeGroup.getCheckedRadioButtonId();
		String contact = contactEdit.getText().toString();

		// contactType stores the checked radio button's view id, not an index; with no selection
		// (-1) or empty text it becomes 0.
		if (checkedId >= 0 && !StringUtils.isEmpty(contact)) {
			feedback.contactType = checkedId;
			feedback.contact = contact;
		} else {
			feedback.contactType = 0;
		}
		feedback.content = contentEdit.getText().toString();
		if (StringUtils.isEmpty(feedback.content)) {
			// Empty content reuses the catalog's hint string as the prompt.
			applyIntSetting(feedback.catalog == 1 ? R.string.feedback_hint_edit_suggest : R.string.feedback_hint_edit_issue);
			return;
		}
		if (contactNeeded) {
			if (StringUtils.isEmpty(feedback.contact)) {
				// An empty contact blocks submission only when DeviceRules.isSupportedMode() is
				// true; otherwise the feedback is sent without a contact.
				if (DeviceRules.isSupportedMode()) {
					applyIntSetting(R.string.lable_me_feedback_contact_des);
					return;
				}

			}
		} else {
			// In the order branch the email field overrides any contact from the radio group.
			// Order number, phone and email are each required, while the address may be empty.
			feedback.contact = vipEmailEdit.getText().toString();
			String vipOrderNo = vipOrderNoEdit.getText().toString();
			String vipOrderPhone = vipPhoneEdit.getText().toString();
			String vipOrderAddr = vipAddrEdit.getText().toString();
			if (StringUtils.isEmpty(vipOrderNo)) {
				vipOrderNoEdit.setError(getString(R.string.comm_hint_no_setting));
				vipOrderNoEdit.requestFocus();
				return;
			}
			if (StringUtils.isEmpty(vipOrderPhone)) {
				vipPhoneEdit.setError(getString(R.string.comm_hint_no_setting));
				vipPhoneEdit.requestFocus();
				return;
			}
			if (StringUtils.isEmpty(feedback.contact)) {
				vipEmailEdit.setError(getString(R.string.comm_hint_no_setting));
				vipEmailEdit.requestFocus();
				return;
			}

			// Puts the order data in brackets ahead of the text, e.g. order "A1", phone "555", an
			// empty address and the text "help" give "[A1][555][]help".
			feedback.content = "[" + vipOrderNo + "][" + vipOrderPhone + "][" + vipOrderAddr + "]" + feedback.content;
		}

		//有摄像头连接，需断开才提交
		if (DalterexSDK.getModule(CameraService.class).getDeviceOfCurWiFi() != null) {
			// Checked before submitting is set, so the user can submit again after disconnecting.
			showMessageRes(R.string.fb_log_disconnect_cam_first);
			return;
		}

		submitting = true;

		new BackgroundTask<Object, Integer>() {

			@Override
			public Integer doInBackground(Object param) {
				// The integer returned by addFeedback is the only status used afterwards.
				return feedbackNao.addFeedback(feedback);
			}

			@Override
			public void onPostExecute(Integer result) {
				submitting = false;
				// 0 shows thanks and sets submitDone; -3 shows the network error in the same
				// closing dialog; 3 shows a log-upload toast; any other code shows a generic error
				// and leaves the form open for another try.
				if (result == 0) {
					showThanksDialog(getString(R.string.feedback_dlg_thanks));
					submitDone = true;
				} else if (result == -3) {
					showThanksDialog(getString(R.string.comm_network_err));
				} else if (result == 3) {
					showToast(getString(R.string.feedback_log_upload_err));
				} else {
					showMessageRes(R.string.feedback_log_err);
				}
			}
		}.execute();
	}

}
