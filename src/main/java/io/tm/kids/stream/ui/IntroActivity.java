/*
 * Splash screen that loops a Lottie animation until `start` becomes true, then opens the next
 * screen on the following animation end. Meanwhile it reads `version_info/KIDS_STREAM` once from
 * the Firebase Realtime Database. When the remote version differs from the stored one, it
 * downloads the channel list JSON from Firebase Storage and merges it into the stored channels on
 * a background task. Every path through the fetch, whether success, failure or nothing to do, ends
 * by setting `start`.
 */
package io.tm.kids.stream.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.data.ChannelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

	LottieAnimationView lottieAnimationView;

	/**
	 * Read only when an animation ends, so the next screen opens at the end of a loop, never
	 * mid-play.
	 */
	boolean start = false;
	/**
	 * Set from the remote data and stored as the channel list version in `onPostExecute`.
	 */
	String updateVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// Started before the animation, so the fetch runs during the first loop.
		initChannelData();

		lottieAnimationView = fv(R.id.lottie_splash);
		lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Listeners are removed after startNextScreen so it runs only once.
				if (start) {
					startNextScreen();
					lottieAnimationView.removeAllAnimatorListeners();
				}
				else {
					// Replays until one of the fetch callbacks sets `start`.
					lottieAnimationView.playAnimation();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		lottieAnimationView.playAnimation();
	}

	private void startNextScreen() {
		// Opens the time-over screen (with `CLEAR_TOP`) or the main screen, and finishes the
		// splash in both cases so Back does not return to it.
		if (sp.isTimeOver()) {
			Intent ti = new Intent(this, TimeOverActivity.class);
			ti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ti);
		}
		else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	private void initChannelData() {
		// The language is set only once. A device language of "es" in any case, e.g. "ES", gives
		// "es"; anything else gives "en".
		if (TextUtils.isEmpty(sp.getLanguageSettings())) {
			String locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
			if (locale.equalsIgnoreCase("es")) {
				sp.setLanguageSettings("es");
			}
			else {
				sp.setLanguageSettings("en");
			}
		}

		FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				DataSnapshot child = snapshot.child("version_info");

				// A missing node gives a null map, which skips the update and proceeds.
				HashMap<String, Object> map = (HashMap<String, Object>)child.child("KIDS_STREAM").getValue();

				if (map == null) {
					start = true;
					return;
				}

				updateVersion = map.get("version").toString();

				// Downloads only when the remote version differs from the stored one, compared
				// ignoring case. An equal or empty version, an empty list address or a failed
				// download proceeds straight away.
				if (!TextUtils.isEmpty(updateVersion) && !updateVersion.equalsIgnoreCase(sp.getChannelListVersion())) {
					String list_url = map.get("list_url").toString();

					if (!TextUtils.isEmpty(list_url)) {
						FirebaseStorage storage = FirebaseStorage.getInstance();
						StorageReference ref = storage.getReferenceFromUrl(list_url);

						// 1024 × 1024 = 1,048,576 bytes. A larger file makes `getBytes` fail, and
						// the failure listener then sets `start`.
						final long ONE_MEGABYTE = 1024 * 1024;
						ref.getBytes(ONE_MEGABYTE).addOnSuccessListener(bytes -> {
							// If decoding throws, `data` stays null and the task returns false
							// without parsing.
							String data = null;
							try {
								data = new String(bytes, "UTF-8");
							}
							catch (IOException ex) {
								ex.printStackTrace();
							}

							// Parsing and the merge run off the main thread; `start` is set only
							// in `onPostExecute`, after the merge finishes.
							new IntroActivity.initChannelList().execute(data);

						}).addOnFailureListener(exception -> start = true);
					}
					else {
						start = true;
					}
				}
				else {
					start = true;
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				start = true;
			}
		});
	}

	/**
	 * Merges remote channels into the stored ones. A remote item matching a stored id (ignoring
	 * case) updates the stored item's category and title, fills its thumbnail and banner only if
	 * they are empty, and is saved; an unmatched remote item is inserted. Stored channels left
	 * unmatched are moved to my channel if `isChannelAdded()` is true, and deleted otherwise.
	 * Example: stored A, B, and C (added) with remote A and D gives A updated, D inserted, B
	 * deleted and C moved to my channel.
	 */
	class initChannelList extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... strings) {
			String data = strings[0];
			boolean result = false;

			if (data == null) return result;

			try {
				JSONArray array = new JSONArray(data);
				ArrayList<ChannelItem> tempList = new ArrayList<>();
				tempList.addAll(db.getChannelList());

				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);

					if (o != null) {
						ChannelItem item = new ChannelItem(o);
						boolean addUpdate = false;
						int j = 0;

						// A matched item is removed from `tempList`, so a second remote entry with
						// the same id finds no match and goes through `insertOrUpdateChannelItem`
						// as a new item.
						for (j = 0; j < tempList.size(); j++) {
							ChannelItem storedItem = tempList.get(j);

							if (storedItem.getChannelId().equalsIgnoreCase(item.getChannelId())) {
								addUpdate = true;
								storedItem.setChannelCategory(item.getChannelCategory());
								storedItem.setChannelTitle(item.getChannelTitle());

								if (TextUtils.isEmpty(storedItem.getChannelThumbnail())) storedItem.setChannelThumbnail(item.getChannelThumbnail());
								if (TextUtils.isEmpty(storedItem.getChannelBanner())) storedItem.setChannelBanner(item.getChannelBanner());

								db.insertOrUpdateChannelItem(storedItem);

								tempList.remove(j);
								break;
							}
						}

						if (!addUpdate) db.insertOrUpdateChannelItem(item);
					}
				}

				for (int i = 0; i < tempList.size(); i++) {
					// 추가된 채널이면, 나의채널로 추가한다
					if (tempList.get(i).isChannelAdded()) {
						// Saved only when the category actually changes.
						if (tempList.get(i).getChannelCategory() != ChannelItem.CATEGORY_MY_CHANNEL) {
							tempList.get(i).setChannelCategory(ChannelItem.CATEGORY_MY_CHANNEL);
							db.insertOrUpdateChannelItem(tempList.get(i));

						}
					}
					else {
						db.deleteChannelItem(tempList.get(i));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs for a false result too, so the version is recorded and the same list is not
			// fetched again until the remote version changes.
			sp.setChannelListVersion(updateVersion);
			sp.setInitChannelList(result);
			sp.setAddChannelList("add_channel_spanish");

			start = true;
		}
	}

	/**
	 * Reads the whole `channellist.json` asset with a single `read` into a buffer sized by
	 * `available()`, decodes it as UTF-8, and returns null if opening or reading throws.
	 */
	private String getChannelData() {
		String res = null;

		try {
			InputStream is = getAssets().open("channellist.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			res = new String(buffer, "UTF-8");
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return res;
	}
}
