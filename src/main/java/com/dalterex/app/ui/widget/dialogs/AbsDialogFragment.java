package com.dalterex.app.ui.widget.dialogs;

import androidx.fragment.app.DialogFragment;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Base of the app's full-screen dialog fragments.
 */
public class AbsDialogFragment extends DialogFragment {

    public void showInActivity(BaseActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }
}
