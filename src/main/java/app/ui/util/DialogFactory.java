/*
 * Creates a new DefaultDialog for a message prompt. All the confirm variants share one two-button
 * layout with the message as the info text, and createDialog uses the input layout instead.
 */
package app.ui.util;

import android.content.Context;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.DefaultDialog.DialogLayoutType;

/**
 * Builds the app's message dialogs: a DefaultDialog under dialogId with the message as its text.
 * The first button (cancel) dismisses; callers set the second button's text and listener.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** Two buttons. */
    public static DefaultDialog createConfirmDialog(Context context, String message, String dialogId) {
        // A new dialog is built on each call, and nothing here shows it.
        DefaultDialog dialog = new DefaultDialog(context, dialogId);
        dialog.setSimpleLayout(DialogLayoutType.TWO_BUTTON_VIEW);
        dialog.setInfoText(message);
        return dialog;
    }

    /** Same as createConfirmDialog. */
    public static DefaultDialog create(Context context, String message, String dialogId) {
        return createConfirmDialog(context, message, dialogId);
    }

    /** Same as createConfirmDialog. */
    public static DefaultDialog createDefaultDialog(Context context, String message, String dialogId) {
        return createConfirmDialog(context, message, dialogId);
    }

    /** Same as createConfirmDialog. */
    public static DefaultDialog createSimpleDialog(Context context, String message, String dialogId) {
        return createConfirmDialog(context, message, dialogId);
    }

    /** Two buttons and a text field (getInputText); message is the title. */
    public static DefaultDialog createDialog(Context context, String message, String dialogId) {
        DefaultDialog dialog = new DefaultDialog(context, dialogId);
        // setInputLayout, not setSimpleLayout, picks the variant with a text field; the message
        // still goes in through setInfoText.
        dialog.setInputLayout(DialogLayoutType.TWO_BUTTON_INPUT_VIEW);
        dialog.setInfoText(message);
        return dialog;
    }
}
