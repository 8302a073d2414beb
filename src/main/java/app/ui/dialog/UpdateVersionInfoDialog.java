/*
 * Dialog that lists release notes for a list of Version objects as HTML in a scrolling text view.
 * The constructor inflates the views, then fills them and binds listeners. The back key is
 * consumed. Cancel dismisses the dialog and sets UpdateController.isCancelByManual; confirm runs
 * whatever setConfirmListener installs.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.web.jsbridge.UpdateController;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

public class UpdateVersionInfoDialog extends DefaultDialog {
	public static final String TAG = "UpdateVersionInfoDialog";
    public Context context2;
	public View contentView3;
	public TextView titleView, contentTextView, confirmButton, cancelButton;
	public List<Version> versions;
	public void setConfirmListener(View.OnClickListener confirmListener) {
		confirmButton.setOnClickListener(confirmListener);
	}

	public void setCancelVisible(boolean isVisible) {
		cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public UpdateVersionInfoDialog(Context context, List<Version> versions) {
		super(context, R.style.widget_dialog_style, "UpdateVersionInfoDialog");
		this.context2 = context;
		this.versions = versions;
		setCanceledOnTouchOutside(false);
		initViews();
		bindListeners();
	}
	public final void bindListeners(){
		titleView.setText(context2.getString(R.string.update_title_version_info));
		contentTextView.setText(Html.fromHtml(buildVersionHtml(versions)));
		contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		cancelButton.setOnClickListener((View view) -> {
            UpdateVersionInfoDialog.this.dismiss();
            // Set after dismissing, so other code can tell that the user chose to cancel.
            UpdateController.isCancelByManual = true;
        });
		// Back key events are consumed, so only the buttons act on this dialog.
		setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if(KeyEvent.KEYCODE_BACK==keyCode){
                return true;
            }
            return false;
        });
	}
	public final void initViews(){
		int padding = context2.getResources().getDimensionPixelSize(R.dimen.dp_96);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dp_96 dimension becomes a bottom margin below the content.
		layoutParams.bottomMargin = padding;
		contentView3 = View.inflate(context2, R.layout.dialog_update_versioninfo_layout, null);
		setContentView(contentView3, layoutParams);
		// Looked up on the dialog, so these need the content view set just above.
		titleView = (TextView)findViewById(R.id.des_title);
		contentTextView = (TextView)findViewById(R.id.dialog_content);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
	}

	public final String buildVersionHtml(List<Version> versions){
		StringBuilder sb = new StringBuilder();
		// Reads the colour resource through getString so it can be inserted as text into each font
		// tag.
		String colorFont = getContext().getString(R.color.color_font_normal);
		for(Version version1 : versions){
			sb.append("<font color='").append(colorFont).append("' size='14px'\"> ");
			// A model containing "@@" adds the part after the first "@@" (up to any further "@@"):
			// model "a@@Camera" with version "2.1" gives the heading "Camera 2.1"; without "@@"
			// only the version is shown.
			if(version1.model.split("@@").length>1){
				sb.append(version1.model.split("@@")[1]).append(" ").append(version1.version);
			}else{
				sb.append(version1.version);
			}
			sb.append("</font><br>");
			// Newlines in the description become <br> so Html.fromHtml keeps the line breaks.
			sb.append("<font color='").append(colorFont).append("' size='14px'\"> ").append(version1.getShowDesc().replace("\n", "<br>")).append("</font><br>");
		}
		return sb.toString();
	}
}
