/*
 * Tabbed album screen. onCreate asks createListLayouts for the tabs and adds a hidden page and a
 * label for each, then shows one through selectTab. listLayouts and tabLabels are parallel lists,
 * so tab i's page and label share index i. currentTab starts at -1, meaning no tab, and
 * getCurrentLayout guards every access with it. Selection mode belongs to each tab through its
 * selecting flag: the select button toggles it and back leaves it first. updateSelectionButtons
 * makes the buttons follow the current tab. onDestroy releases every tab, including tabs that were
 * never shown.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Album screen with one page per AlbumListLayout tab, a row of tab labels and a selection mode.
 * Subclasses give the tabs through createListLayouts. The tabs are driven through the
 * AlbumListLayout contract as RemoteAlbumListLayout fills it: handleIntent sets a tab up,
 * refreshEmptyTitle builds its views, onSelectAll (re)loads its files, onClick2 enters selection
 * mode, initData selects all, loadFiles leaves selection mode and initViews releases the tab.
 */
public class AlbumActivity extends AbsActionbarActivity {

    /**
     * Tab shown first; the "index_tab" extra overrides it.
     */
    public int startTab = 0;
    /**
     * -1 until the first selectTab, so that call finds no old tab to hide.
     */
    public int currentTab = -1;
    public List<AlbumListLayout> listLayouts = new ArrayList<>();
    public List<TextView> tabLabels = new ArrayList<>();
    public TextView titleText;
    public TextView selectButton;
    public TextView selectAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_layout);
        // An out-of-range value from the extra is not rejected here; the selectTab call at the end
        // of onCreate falls back to tab 0.
        startTab = getIntent().getIntExtra("index_tab", startTab);
        titleText = findViewById(R.id.album_title_text);
        selectButton = findViewById(R.id.album_select_btn);
        selectAllButton = findViewById(R.id.album_select_all_btn);
        findViewById(R.id.album_back_btn).setOnClickListener(v -> onBackPressed());
        selectButton.setOnClickListener(v -> toggleSelection());
        // Select-all acts only on the visible tab and does nothing when there are no tabs.
        selectAllButton.setOnClickListener(v -> {
            AlbumListLayout layout = getCurrentLayout();
            if (layout != null) {
                layout.initData();
            }
        });
        LinearLayout tabBar = findViewById(R.id.album_tab_bar);
        ViewGroup pages = findViewById(R.id.album_pages);
        // createListLayouts is called once per activity, so a subclass that builds tabs there gets
        // them built exactly once.
        listLayouts.addAll(createListLayouts());
        for (int i = 0; i < listLayouts.size(); i++) {
            // A final copy of i, because the click lambda below must capture a value that does not
            // change.
            final int index = i;
            AlbumListLayout layout = listLayouts.get(i);
            layout.handleIntent(getIntent());
            layout.refreshEmptyTitle();
            // Only the selecting flag reaches the buttons; the count and all-selected values are
            // ignored here.
            layout.setOnFileSelectListener((count, selecting, all) -> updateSelectionButtons(selecting));
            // Every page starts hidden so that selectTab alone decides which one is visible.
            layout.setVisibility(View.GONE);
            pages.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(this);
            label.setText(layout.title);
            label.setGravity(android.view.Gravity.CENTER);
            label.setOnClickListener(v -> selectTab(index));
            // Width 0 with weight 1 gives every label an equal share of the bar.
            tabBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabLabels.add(label);
        }
        // With a single tab the bar is hidden, because there is nothing to switch.
        tabBar.setVisibility(listLayouts.size() > 1 ? View.VISIBLE : View.GONE);
        if (!listLayouts.isEmpty()) {
            // For example, a startTab of 5 with 3 tabs, or a startTab of -1, both fall back to tab
            // 0.
            selectTab(startTab >= 0 && startTab < listLayouts.size() ? startTab : 0);
        }
    }

    /**
     * The tabs of this album, in display order. The base album has none.
     */
    public List<AlbumListLayout> createListLayouts() {
        return new ArrayList<>();
    }

    public AlbumListLayout getCurrentLayout() {
        return currentTab >= 0 && currentTab < listLayouts.size() ? listLayouts.get(currentTab) : null;
    }

    /**
     * Leaves selection mode on the tab being left, then shows and loads the chosen tab.
     */
    public void selectTab(int index) {
        // Tapping the current tab again does nothing, so its files are not reloaded.
        if (index == currentTab) {
            return;
        }
        AlbumListLayout old = getCurrentLayout();
        if (old != null) {
            old.loadFiles();
            old.setVisibility(View.GONE);
            old.onHide();
        }
        currentTab = index;
        for (int i = 0; i < tabLabels.size(); i++) {
            // The chosen label gets the theme colour and all the others the grey, so exactly one
            // label is highlighted.
            tabLabels.get(i).setTextColor(getResources().getColor(i == index ? R.color.color_theme : R.color.color_A0A6B0));
        }
        AlbumListLayout layout = listLayouts.get(index);
        layout.setVisibility(View.VISIBLE);
        layout.onShow();
        // The shown tab's files are reloaded every time it is selected.
        layout.onSelectAll();
        // Refreshed for the new tab, because it may be in a different selection state from the tab
        // that was left.
        updateSelectionButtons(layout.selecting);
    }

    public void toggleSelection() {
        AlbumListLayout layout = getCurrentLayout();
        if (layout == null) {
            return;
        }
        // The same button both enters selection mode (onClick2) and leaves it (loadFiles),
        // depending on the tab's current flag.
        if (layout.selecting) {
            layout.loadFiles();
        } else {
            layout.onClick2(null);
        }
        // The flag is read after the call, so the buttons follow whatever state the layout
        // actually ended in.
        updateSelectionButtons(layout.selecting);
    }

    public void updateSelectionButtons(boolean selecting) {
        selectButton.setText(selecting ? R.string.comm_btn_cancel : R.string.album_btn_select);
        selectAllButton.setVisibility(selecting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        AlbumListLayout layout = getCurrentLayout();
        // While selecting, back only leaves selection mode; a second back then closes the screen.
        if (layout != null && layout.selecting) {
            layout.loadFiles();
            updateSelectionButtons(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so each tab is released while the activity is still valid.
        for (AlbumListLayout layout : listLayouts) {
            layout.initViews();
        }
        super.onDestroy();
    }
}
