/*
 * Shows the channels of one category in a five-column grid, with a row of category buttons that
 * switch between categories. `currentMenu` is the shared state: a menu click sets it, `setMenu`
 * repaints the buttons and edit/done controls from it, and `refreshList` reloads the list for it.
 * Tapping a channel toggles its cut-off flag and saves it. In delete mode, which only the
 * my-channel category offers an edit button for, a tap asks for confirmation and deletes the
 * channel instead. Each resume sends the user to the time-over screen when `sp.isTimeOver()` is
 * true.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.adapter.ChannelAdapter;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.ui.dialog.MessageDialog;

import java.util.ArrayList;

public class ChannelManagerActivity extends BaseActivity {

	RecyclerView channelView;
	ChannelAdapter adapter;
	LinearLayoutManager manager;

	Button gamesButton, bookButton, englishButton, musicButton, duckButton, kidsButton, myChannelButton;
	ImageButton editButton, doneButton;

	/**
	 * Starts on English, so the first `setMenu` call in `initView` highlights the English button.
	 */
	int currentMenu = ChannelItem.CATEGORY_ENGLISH;

	/**
	 * The same instance is handed to the adapter, so it must be refilled in place; assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	ArrayList<ChannelItem> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_manager);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked again on every resume; `FLAG_ACTIVITY_CLEAR_TOP` plus `finish()` keeps this
		// screen from staying behind the time-over screen.
		if (sp.isTimeOver()) {
			Intent intent = new Intent(this, TimeOverActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Clears and refills the shared list with the channels of `currentMenu`, then redraws the
	 * grid, skipping the redraw while the adapter does not yet exist.
	 */
	private void refreshList() {
		if (list == null) list = new ArrayList<>();
		list.clear();
		list.addAll(db.getChannelItemByCategory(currentMenu));

		if (adapter != null) adapter.notifyDataSetChanged();
	}


	private void initView() {
		fv(R.id.button_back).setOnClickListener(v -> finish());

		editButton = fv(R.id.button_edit);
		// Edit and done swap visibility, so only one of them is ever shown after a click.
		editButton.setOnClickListener(v -> {
			if (adapter != null) adapter.setDeleteMode(true);
			doneButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		});

		doneButton = fv(R.id.button_done);
		doneButton.setOnClickListener(v -> {
			if (adapter != null) adapter.setDeleteMode(false);
			editButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		});

		gamesButton = fv(R.id.button_games);
		gamesButton.setOnClickListener(menuClickListener);

		bookButton = fv(R.id.button_book);
		bookButton.setOnClickListener(menuClickListener);

		englishButton = fv(R.id.button_english);
		englishButton.setOnClickListener(menuClickListener);

		musicButton = fv(R.id.button_music);
		musicButton.setOnClickListener(menuClickListener);

		duckButton = fv(R.id.button_duck);
		duckButton.setOnClickListener(menuClickListener);

		kidsButton = fv(R.id.button_kids);
		kidsButton.setOnClickListener(menuClickListener);

		myChannelButton = fv(R.id.button_my_channel);
		myChannelButton.setOnClickListener(menuClickListener);

		channelView = fv(R.id.lv);
		// `GridLayoutManager` extends `LinearLayoutManager`, which is why it fits the `manager`
		// field.
		manager = new GridLayoutManager(this, 5);
		channelView.setLayoutManager(manager);

		list = new ArrayList<>();

		adapter = new ChannelAdapter(this, R.layout.item_channel_cutoff, list, channelAdapterListener);

		channelView.setAdapter(adapter);

		// The adapter is created first, so `setMenu` can reset its delete mode and `refreshList`
		// can notify it.
		setMenu();
		refreshList();
	}


	/**
	 * An id not matched here leaves `currentMenu` as it was, but the buttons are still repainted
	 * and the list reloaded.
	 */
	View.OnClickListener menuClickListener = (v) -> {
		switch(v.getId()) {
			case R.id.button_book:
				currentMenu = ChannelItem.CATEGORY_BOOK;
				break;

			case R.id.button_duck:
				currentMenu = ChannelItem.CATEGORY_DUCK;
				break;

			case R.id.button_english:
				currentMenu = ChannelItem.CATEGORY_ENGLISH;
				break;

			case R.id.button_games:
				currentMenu = ChannelItem.CATEGORY_GAMES;
				break;

			case R.id.button_kids:
				currentMenu = ChannelItem.CATEGORY_KIDS;
				break;

			case R.id.button_music:
				currentMenu = ChannelItem.CATEGORY_MUSIC;
				break;

			case R.id.button_my_channel:
				currentMenu = ChannelItem.CATEGORY_MY_CHANNEL;
				break;
		}

		setMenu();
		refreshList();
	};

	/**
	 * The selected category gets the blue background and all others gray. Done is hidden on every
	 * switch, and edit appears only for my channel. Leaving my channel turns delete mode off so
	 * taps toggle cut-off again.
	 */
	private void setMenu() {
		gamesButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_GAMES ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		bookButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_BOOK ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		englishButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_ENGLISH ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		musicButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_MUSIC ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		duckButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_DUCK ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		kidsButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_KIDS ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);
		myChannelButton.setBackgroundResource(currentMenu == ChannelItem.CATEGORY_MY_CHANNEL ? R.drawable.ripple_effect_blue_round : R.drawable.ripple_effect_gray_round);

		doneButton.setVisibility(View.GONE);
		editButton.setVisibility(currentMenu == ChannelItem.CATEGORY_MY_CHANNEL ? View.VISIBLE : View.GONE);

		if (adapter != null && (currentMenu != ChannelItem.CATEGORY_MY_CHANNEL)) {
			adapter.setDeleteMode(false);
		}
	}

	ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
		@Override
		public void OnItemClick(int position, ChannelItem item) {
			// A null item is ignored.
			if (item == null) return;

			if (adapter.isDeleteMode()) {
				// The guide text is a format string that receives the channel title.
				String message = String.format(r.s(R.string.guide_delete_channel), item.getChannelTitle());

				MessageDialog newDialog = MessageDialog.newInstance(MessageDialog.TAG);

				newDialog.setMessage(message);
				newDialog.setPositiveLabel(r.s(R.string.delete));
				newDialog.setNegativeLabel(r.s(R.string.cancel));
				// Deletion runs only on the positive button. The list is reloaded whatever the
				// result, and the boolean from `db.deleteChannelItem` picks the success or failure
				// toast.
				newDialog.setPositiveListener((dialog, tag) -> {
					boolean deleted = db.deleteChannelItem(item);

					refreshList();

					Util.showToast(ChannelManagerActivity.this, r.s(deleted? R.string.message_channel_delete_complete : R.string.message_channel_delete_fail), false);
				});

				sdf(newDialog);
			}
			else {
				// Toggle the channel's cut-off state
				item.setChannelCutOff(!item.isChannelCutOff());
				// Saved before the redraw so the new flag persists. The whole grid is redrawn
				// because `position` is not used.
				db.insertOrUpdateChannelItem(item);

				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}

		// Long clicks and the add button do nothing on this screen.
		@Override
		public void OnItemLongClick(int position, ChannelItem item) {
		}

		@Override
		public void onAddButtonClicked(int position, ChannelItem item) {

		}
	};
}
