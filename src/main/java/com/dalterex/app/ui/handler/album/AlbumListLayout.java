/*
 * Abstract album tab layout. Each subclass sets tabType and title and implements intent handling,
 * data loading, empty-state text, clicks, deletion, select-all and the file count. Callers
 * register selection listeners through the two setters, which only store them in public fields for
 * subclasses to notify. The selecting flag marks multi-select mode.
 */
package com.dalterex.app.ui.handler.album;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.ui.handler.AbsHandlerViewLayout;

public abstract class AlbumListLayout extends AbsHandlerViewLayout {

	/**
	 * Tab indices; a subclass constructor copies one of them into tabType, which stays -1 until
	 * then.
	 */
	public static final int INDEX_TAB_IMAGE_OR_EVENT = 1;
	public static final int INDEX_TAB_PARK = 3;
	public static final int INDEX_TAB_PIP = 4;
	public static final int INDEX_TAB_RACE = 4;
	public static final int INDEX_TAB_URGENT = 2;
	public static final int INDEX_TAB_VIDEO_OR_RECYCLE = 0;

	public String title;

	/**
	 * 资源类型，取值为 INDEX_TAB_* 常量
	 */
	public int tabType = -1;
	public int sortType;

	public boolean selecting = false;// 表示是否多选中

	public AlbumListLayout(Context context) {
		super(context);
	}

	public AlbumListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void handleIntent(Intent intent);

	public abstract void initData();

	public abstract void loadFiles();

	public abstract void refreshEmptyTitle();

	public abstract void onClick2(View v);

	public abstract void onDelete();

	public abstract void onSelectAll();

	/**
	 * 文件 Items 个数
	 * 
	 * @return
	 */
	public abstract int getFileCount();

	/**
	 * 文件选中/反选监听器。
	 */
	public interface OnFileSelectListener {

		/**
		 * 文件选中/反选时调用
		 * 
		 * @param selected
		 *            true 为选中
		 */
		public abstract void onFileSelected(int positionOfAll, boolean selected, boolean fromUser);
	}

	/**
	 * 文件全选/反选/逐个选监听器。
	 */
	public interface OnFileSelectTypeListener {

		/**
		 * @param countOfAll
		 *            全部
		 */
		public abstract void onFileSelectType(int selectTypeNew, int selectTypeOld, int countOfAll);
	}

	/**
	 * Holds one listener, which stays null until set; a later setter call replaces it.
	 */
	public OnFileSelectListener fileSelectListener;

	/**
	 * 文件选中/反选监听器
	 * 
	 * @param listener
	 */
	public void setOnFileSelectListener(OnFileSelectListener listener) {
		fileSelectListener = listener;
	}

	/**
	 * Holds one listener, which stays null until set; a later setter call replaces it.
	 */
	public OnFileSelectTypeListener fileSelectTypeListener;

	/**
	 * 文件全选/反选/逐个选监听器。
	 * 
	 * @param listener
	 */
	public void setOnFileSelectTypeListener(OnFileSelectTypeListener listener) {
		fileSelectTypeListener = listener;
	}

}
