/*
 * Shows a full-screen, top-aligned dialog that lists permission items in a RecyclerView and puts a
 * status icon on each granted one. The inner adapter and view holder read the dialog's own items
 * list, and updateItems replaces that list in place and refreshes the adapter once it exists.
 * Reject dismisses the dialog and calls the application's exitApp. Agree hands the items list to
 * the callback without closing the dialog. The back key is consumed, so the buttons are the only
 * way out.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.base.util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestDialog extends AbsDialogFragment {

    /**
     * Used only as the context for the RecyclerView's layout manager in setupViews.
     */
    public BaseActivity activity;

    public View rootView;

    public RecyclerView recyclerView;

    /**
     * Null until onCreateView runs setupViews, which is why updateItems checks it before
     * notifying.
     */
    public RecyclerView.Adapter adapter;

    public TextView rejectButton, agreeButton;

    /**
     * Data for one row: bind shows the title and icon resources and uses granted for the status
     * icon. The constructor leaves granted false.
     */
    public static class PermissionItem {

        public int titleResId;

        public int iconResId;

        public String description;

        public boolean granted;

        public PermissionItem(int titleResId, int iconResId, String description) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.description = description;
        }

    }

    /**
     * Shared with the adapter, which reads it by position. It is never reassigned, so the adapter
     * always sees the current contents.
     */
    public List<PermissionItem> items = new ArrayList<>();

    /**
     * Receives the items list when agree is clicked. Only the two-argument constructor sets it.
     */
    public Callback callback;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. This
     * one sets neither activity nor callback.
     */
    public PermissionRequestDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are ignored. onStart sets the
        // window width explicitly instead.
        rootView = inflater.inflate(R.layout.dialog_permission_request_layout, null);
        rejectButton = rootView.findViewById(R.id.tv_btn_reject);
        agreeButton = rootView.findViewById(R.id.tv_btn_agree);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Must run after the findViewById calls, because it wires those views. Its getDialog()
        // call works because DialogFragment builds the dialog before onCreateView.
        setupViews();
        return rootView;
    }


    public Window window;
    @Override
    public void onStart() {
        super.onStart();

        // The window exists only once the dialog has started. A transparent background lets the
        // layout draw its own shape, and the width is the full display width, for example 1080
        // pixels on a 1080-pixel-wide screen.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed avoids the exception that a commit after
        // onSaveInstanceState would throw. The added fragment may then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before exiting, so the dialog is gone while the application shuts down.
            if (v.getId() == rejectButton.getId()) {
                dismissAllowingStateLoss();
                MyApplication.getInstance().exitApp();
            } else if (v.getId() == agreeButton.getId()) {
                callback.call(items);
            }
        }
    };

    /**
     * Can be called before the view exists. The adapter then reads the filled list when it is
     * created.
     */
    public void updateItems(List<PermissionItem> permissionItemList) {
        items.clear();
        items.addAll(permissionItemList);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public PermissionRequestDialog(BaseActivity activity, Callback permissionRequestResult) {
        this.activity = activity;
        this.callback = permissionRequestResult;
    }

    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Uses setBackgroundResource for the icon. INVISIBLE rather than GONE keeps the status
         * icon's space, so ungranted rows stay aligned.
         */
        public void bind(PermissionItem item, int position) {
            ImageView iconView = itemView.findViewById(R.id.iv_icon);
            TextView nameView = itemView.findViewById(R.id.tv_name);
            ImageView statusView = itemView.findViewById(R.id.iv_status);
            iconView.setBackgroundResource(item.iconResId);
            nameView.setText(item.titleResId);
            statusView.setVisibility(item.granted ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false applies the row's layout params and
            // leaves attaching to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_permission_item, parent, false);
            return new PermissionViewHolder(view);
        }
    }

    public void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PermissionAdapter();
        recyclerView.setAdapter(adapter);
        rejectButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        // Consume the back key so the dialog can only be closed through its buttons
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for both the down and the up event of the back key. Other keys
                // return false and get default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }


}
