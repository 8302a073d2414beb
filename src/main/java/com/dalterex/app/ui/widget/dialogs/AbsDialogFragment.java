/*
 * Subclasses get a no-title, full-screen theme, set in onCreate before the dialog is built.
 * showInActivity shows the fragment through the activity's support fragment manager, tagged with
 * the subclass's simple name.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Base of the app's full-screen dialog fragments: onCreate gives them the full-screen style.
 */
public class AbsDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    public void showInActivity(BaseActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }
}
