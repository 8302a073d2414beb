/*
 * Lets the user pick a feedback issue type before AppFeedbackActivity opens. onCreate sets up a
 * vertical RecyclerView, then loadIssueTypes fetches the types from the messaging module, sorts
 * them and binds them through IssueTypeAdapter. Each row's tap passes its type id as the "type"
 * extra. When no types are available, the list is skipped and the feedback form opens with type 1.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFeedbackOptionActivity extends AbsActionbarActivity {
	public RecyclerView recyclerView;

	/**
	 * Starts empty, so getItemCount is 0 until loadIssueTypes replaces it with the sorted list.
	 */
	public List<IssueType> issueTypes = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_feedback_option);

		boolean isBlackText = !StringUtils.isEmpty(getString(R.string.status_bar_black));
		setStatusBarStyle(Color.TRANSPARENT, isBlackText);

		initRecyclerView();
		loadIssueTypes();
	}

	public final void loadIssueTypes() {
		IssueTypeList issueTypeList = DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(false);
		if (issueTypeList == null || issueTypeList.data == null || issueTypeList.data.isEmpty()) {
			openFeedback(1);
			return;
		}
		issueTypes = issueTypeList.data;
		// Sorts in place by IssueType's natural order, which also reorders the list held by
		// issueTypeList.
		Collections.sort(issueTypes);
		recyclerView.setAdapter(new IssueTypeAdapter());
	}

	public final void openFeedback(int type) {
		// Finishing first removes this chooser from the back stack, so leaving the feedback form
		// does not return here.
		finish();

		Intent intent = new Intent(this, AppFeedbackActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public final void initRecyclerView() {
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	public class IssueTypeAdapter extends RecyclerView.Adapter<IssueTypeViewHolder> {
		/**
		 * Row height is resolved once per adapter from the dp_56 dimension.
		 */
		public int itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_56);

		@Override
		public IssueTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ConfigTableView configTableView = new ConfigTableView(parent.getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			configTableView.setLayoutParams(layoutParams);
			configTableView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
			configTableView.setNextIcon(getDrawable(R.drawable.common_btn_next));
			return new IssueTypeViewHolder(configTableView);
		}

		@Override
		public void onBindViewHolder(IssueTypeViewHolder holder, int position) {
			holder.bind(issueTypes.get(position), position);
		}

		@Override
		public int getItemCount() {
			return issueTypes.size();
		}

	}

	public class IssueTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public IssueType issueType;

		public IssueTypeViewHolder(ConfigTableView itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
		}

		public void bind(IssueType issueType, int position) {
			this.issueType = issueType;
			((ConfigTableView) itemView).setName(issueType.des);
		}

		@Override
		public void onClick(View v) {
			// The id is narrowed to int for the extra; AppFeedbackActivity reads it as type and
			// defaults catalog to 0.
			openFeedback((int) issueType.id);
		}
	}

}
