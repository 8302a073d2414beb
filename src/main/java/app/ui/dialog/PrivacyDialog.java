/*
 * Privacy consent dialog that shows policy text with tappable links and cannot be closed with the
 * back key. The constructor builds the views before binding listeners, because bindListeners uses
 * cancelButton. Each link opens AppPolicyActivity with a type extra and stores a static callback
 * there that clicks this dialog's confirm button, so the listener from setConfirmListener can also
 * run from that screen. Cancel records the refusal in preferences, dismisses the dialog and exits
 * the app.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.ui.LinkSpan;
import app.util.ScreenUtil;
import lib.base.util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.AppPolicyActivity;

import java.util.Locale;

public class PrivacyDialog extends DefaultDialog {
    public static final String TAG = "PrivacyDialog";
    public TextView privacyContent;
    public TextView confirmButton;
    public TextView cancelButton;
    public View contentView2;

    public PrivacyDialog(Context context) {
        super(context, "PrivacyDialog");
        this.setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    public final void bindListeners(){
        cancelButton.setOnClickListener(view -> {
            // The false value is stored before the app exits, so the saved choice reflects the
            // refusal.
            PreferenceUtil.putBoolean("APP_POLICY_AGREE_tagboolean", false);
            dismiss();
            MyApplication.getInstance().exitApp();
        });
        setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Consumes both the down and up events of the back key, so the dialog cannot be closed
            // that way; other keys pass on.
            if(KeyEvent.KEYCODE_BACK==keyCode){
                return true;
            }
            return false;
        });
    }

    public final void initViews(){
        // Inflated into contentView2, not the inherited contentView, so the DefaultDialog text and
        // button setters do not apply here; the lookups below go through the dialog after
        // setContentView.
        contentView2 = View.inflate(context, R.layout.dialog_privacy_layout, null);
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Width is 70% of the shorter screen side, for example 756 px on a 1080x1920 screen.
        int pw = widthPixels>heightPixels ? (int) (heightPixels * 0.7) : (int) (widthPixels * 0.7);
        setContentView(contentView2, new ViewGroup.LayoutParams(pw, ViewGroup.LayoutParams.WRAP_CONTENT));
        privacyContent = (TextView)findViewById(R.id.privacy_content);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        LinkSpan useService = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                // type is the value set on this span below, 0 here, so the policy screen can tell
                // which link opened it.
                intent.putExtra("from_where", type);
                context.startActivity(intent);
                // Set on each tap, overwriting any earlier callback; it clicks the confirm button,
                // running whatever listener is set at that moment.
                AppPolicyActivity.callBack = new Callback(){
                    @Override
                    public Object call(Object input) {
                        getConfirmButton(PrivacyDialog.this).callOnClick();
                        return null;
                    }
                };
            }
        };
        useService.setColor(getContext().getColor(R.color.color_font_link));
        useService.setUnderline(true);
        useService.type = 0;
        SpannableString content = new SpannableString(context.getString(R.string.app_service_text));
        // The span covers the whole string, so the full link text is clickable.
        content.setSpan(useService, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkSpan userTreaty = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra("from_where", type);
                context.startActivity(intent);
                AppPolicyActivity.callBack = new Callback(){
                    @Override
                    public Object call(Object input) {
                        getConfirmButton(PrivacyDialog.this).callOnClick();
                        return null;
                    }
                };
            }
        };
        userTreaty.setColor(getContext().getColor(R.color.color_font_link));
        userTreaty.setUnderline(true);
        userTreaty.type = 1;
        SpannableString spTreaty = new SpannableString(context.getString(R.string.app_treaty_text));
        spTreaty.setSpan(userTreaty, 0, spTreaty.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyContent.setText(R.string.content_privacy_policy_1);
        // The service link and the joining text are added only when the default locale string
        // starts with zh_CN; other locales see only the treaty link between the two fixed
        // paragraphs.
        if(Locale.getDefault().toString().startsWith("zh_CN")){
            privacyContent.append(content);
            privacyContent.append(context.getString(R.string.app_and_text));
        }
        privacyContent.append(spTreaty);
        privacyContent.append(context.getString(R.string.content_privacy_policy_3));

        // LinkMovementMethod delivers taps to the spans' onClick; without it the spans only change
        // appearance.
        privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContent.setLongClickable(false);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        // Until this is called the confirm button has no listener, so the link callback's click
        // does nothing.
        confirmButton.setOnClickListener(confirmListener);
    }

    public static TextView getConfirmButton(PrivacyDialog privacyDialog) {
        return privacyDialog.confirmButton;
    }
}
