/*
 * Shows the video history from `db.getVideoHistoryList()` in a four-column grid, loaded once when
 * the view is built. An empty-state layout replaces the grid when there are no entries. Item
 * clicks do nothing, and each resume redirects to the time-over screen when `sp.isTimeOver()` is
 * true.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.adapter.VideoAdapter;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.data.VideoItem;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

	RecyclerView lv;
	VideoAdapter adapter;
	LinearLayoutManager manager;

	ArrayList<VideoItem> list;

	LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (sp.isTimeOver()) {
			Intent intent = new Intent(this, TimeOverActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void initView() {
		fv(R.id.button_back).setOnClickListener(v -> {
			finish();
		});

		lv = fv(R.id.lv);
		manager = new GridLayoutManager(this, 4);
		lv.setLayoutManager(manager);

		list = new ArrayList<>();

		// Loaded only here, so entries added while this screen stays open appear only after it is
		// recreated.
		list.addAll(db.getVideoHistoryList());

		adapter = new VideoAdapter(this, R.layout.item_video_history, list, new VideoAdapter.VideoAdapterListener() {
			@Override
			public void OnItemClick(int position, VideoItem item) {
			}

			@Override
			public void OnItemLongClick(int position, VideoItem item) {
			}
		});

		lv.setAdapter(adapter);

		emptyLayout = fv(R.id.layout_empty);
		// `list` is assigned just above, so the null test never passes; only a size of zero shows
		// the empty layout and hides the grid.
		boolean empty = (list == null || list.size() <= 0);
		emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		lv.setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
