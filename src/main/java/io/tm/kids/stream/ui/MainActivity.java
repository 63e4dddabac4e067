/*
 * Shows a horizontal list of channels for one category at a time and keeps their artwork current.
 * initView wires the buttons, the parent-password panel, the bottom menu fragment and the
 * RecyclerView, then refreshList rebuilds the shared list for the chosen category and language and
 * pads it with placeholder entries. checkThumbnail then starts one getChannelThumbnail task per
 * channel whose artwork is empty or stale. Each task reads the channel's page with Jsoup, pulls
 * avatar and banner URLs from its embedded JSON and saves the item through db, then patches the
 * matching row in list on the main thread. onResume repeats the refresh on every return to this
 * screen.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.tm.kids.stream.R;
import io.tm.kids.stream.adapter.ChannelAdapter;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.base.ExpandLayout;
import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.ui.fragment.MainBottomMenuFragment;
import io.tm.kids.stream.ui.fragment.ParentPasswordFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends BaseActivity {
    /** Firebase Analytics **/
    private FirebaseAnalytics mFirebaseAnalytics;

    LinearLayoutManager manager;
    ChannelAdapter adapter;
    /**
     * Starts in the English category; refreshList overwrites it, and the bottom menu listener
     * compares against it to ignore reselecting the category already shown.
     */
    int currentMenu = ChannelItem.CATEGORY_ENGLISH;
    /**
     * This is the same ArrayList handed to ChannelAdapter in initView, so refreshList clears and
     * refills it in place; assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<ChannelItem> list;

    RecyclerView channelView;
    ImageButton enButton;
    ImageButton esButton;
    ExpandLayout parentPasswordExpand;
    ParentPasswordFragment parentPasswordFragment;
    View closeExpandButton;
    ImageButton searchButton;
    ImageButton lockButton;
    MainBottomMenuFragment mainBottomMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When sp.isTimeOver() is true the activity opens TimeOverActivity with CLEAR_TOP and
        // finishes itself; refreshList below still runs because there is no return.
        if (sp.isTimeOver()) {
            Intent i = new Intent(this, TimeOverActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        // Runs on every resume, so on first launch the list is built twice: once from initView and
        // once here.
        refreshList(currentMenu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only tasks whose status is RUNNING are cancelled; a cancelled AsyncTask does not call
        // onPostExecute, so no row is patched while the screen is paused.
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail async : thumbnailAsyncs) {
                if (async.getStatus() == AsyncTask.Status.RUNNING) { async.cancel(true); }
            }
        }
    }

    /**
     * Holds the batch started by the most recent checkThumbnail call, one task per queued channel;
     * it is replaced only when a new batch is started.
     */
    getChannelThumbnail[] thumbnailAsyncs;
    private void checkThumbnail() {
        // Cancelling the previous batch first keeps older tasks from patching a list that
        // refreshList has just rebuilt.
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail async : thumbnailAsyncs) {
                if (async.getStatus() == AsyncTask.Status.RUNNING) { async.cancel(true); }
            }
        }
        if (list != null && list.size() > 0) {
            ArrayList<ChannelItem> items = new ArrayList<>();
            // A channel counts as stale when Util.getCompareDateString of its getChannelAt differs
            // from this string for the current time.
            String compareDate = Util.getCompareDateString(System.currentTimeMillis());

            for (ChannelItem item : list) {
                // Placeholder entries have no channel page, so they are never queued.
                if (item.getChannelId().equalsIgnoreCase("id_channel_lottie")) {
                    continue;
                }
                if (item.getChannelId().equalsIgnoreCase("id_channel_add")) {
                    continue;
                }
                // A channel missing either URL is queued whatever its date.
                if (TextUtils.isEmpty(item.getChannelThumbnail()) || TextUtils.isEmpty(item.getChannelBanner())) {
                    items.add(item);
                    continue;
                }
                String lastCompareDate = Util.getCompareDateString(item.getChannelAt());
                if (!lastCompareDate.equalsIgnoreCase(compareDate)) {
                    items.add(item);
                    continue;
                }
            }

            // With nothing queued, thumbnailAsyncs keeps the previous, already cancelled, array.
            if (items.size() <= 0) { return; }

            // execute() uses AsyncTask's default serial executor, so the pages are fetched one
            // after another in list order.
            thumbnailAsyncs = new getChannelThumbnail[items.size()];
            for (int i = 0; i < items.size(); i++) {
                thumbnailAsyncs[i] = new getChannelThumbnail();
                thumbnailAsyncs[i].execute(items.get(i));
            }
        }
    }
    private void refreshList(int menu) {
        if (list == null) { list = new ArrayList<>(); }
        list.clear();

        ArrayList<ChannelItem> temps = new ArrayList<>();
        // The my-channel category is read by category alone; every other category is also filtered
        // by the language from sp.getLanguageSettings().
        if (menu == ChannelItem.CATEGORY_MY_CHANNEL) {
            temps.addAll(db.getChannelItemByCategory(menu));
        } else {
            temps.addAll(db.getChannelItemByCategory(menu, sp.getLanguageSettings()));
        }
        // Cut-off channels are dropped, but the placeholder check runs after every source item.
        // With five visible channels A to E the list becomes A, B, lottie, C, D, lottie, E, so a
        // placeholder sits at indexes 2, 5, 8 and so on; right after an insertion size % 3 is 0,
        // so a dropped item never adds a second placeholder in a row.
        for (ChannelItem item : temps) {
            if (!item.isChannelCutOff()) {
                list.add(item);
            }
            if (list.size() % 3 == 2) { // insert a lottie placeholder item
                ChannelItem addItem = new ChannelItem().setChannelId("id_channel_lottie");
                list.add(addItem);
            }
        }
        // The add-channel entry is appended last and only in the my-channel category; clicking it
        // opens the search screen.
        if (menu == ChannelItem.CATEGORY_MY_CHANNEL) {
            ChannelItem addItem = new ChannelItem();
            addItem.setChannelId("id_channel_add").setChannelTitle(r.s(R.string.guide_add_channel));
            list.add(addItem);
        }
        currentMenu = menu;
        if (adapter != null) { adapter.notifyDataSetChanged(); }
        // channelView, enButton and esButton are dereferenced without checks, so this method may
        // only run after initView has assigned them.
        channelView.scrollToPosition(0);

        // The button for the active language is shown as on and disabled, the other as off and
        // enabled; a setting that is neither "en" nor "es" leaves both off and enabled.
        boolean isSelected = sp.getLanguageSettings().equalsIgnoreCase("es");
        esButton.setImageResource(isSelected? R.drawable.ic_loc_es_on_24: R.drawable.ic_loc_es_off_24);
        esButton.setBackgroundResource(isSelected? R.drawable.ripple_effect_blue_circle: R.drawable.ripple_effect_white_circle);
        esButton.setEnabled(!isSelected);

        isSelected = sp.getLanguageSettings().equalsIgnoreCase("en");
        enButton.setImageResource(isSelected? R.drawable.ic_loc_us_on_24: R.drawable.ic_loc_us_off_24);
        enButton.setBackgroundResource(isSelected? R.drawable.ripple_effect_blue_circle: R.drawable.ripple_effect_white_circle);
        enButton.setEnabled(!isSelected);

        // Runs last so it scans the list just rebuilt above.
        checkThumbnail();
    }
    /**
     * Order matters here: views, fragments and the adapter are all set up before the final
     * refreshList, which needs channelView and both language buttons.
     */
    private void initView() {
        enButton = fv(R.id.button_en);
        enButton.setOnClickListener(languageButtonClickListener);

        esButton = fv(R.id.button_es);
        esButton.setOnClickListener(languageButtonClickListener);

        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(view -> {
            // Request code 10001 is also used by the add-channel placeholder, so both paths open
            // search the same way.
            startActivityForResult(new Intent(MainActivity.this, SearchActivity.class), 10001);
        });

        lockButton = fv(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            // This listener is attached before parentPasswordExpand is assigned below, hence the
            // null check.
            if (parentPasswordExpand != null) {
                parentPasswordExpand.expand(true);
            }
        });

        parentPasswordExpand = fv(R.id.expand_parent_password);
        // The panel starts collapsed, and the close button is hidden separately further down to
        // match.
        parentPasswordExpand.collapse(false);
        parentPasswordExpand.setExpandLayoutListener(new ExpandLayout.ExpandLayoutListener() {
            @Override
            public void onExpanded() {
                // The close button is visible only while the panel is expanded, and the fragment's
                // user-visible hint follows the same state.
                closeExpandButton.setVisibility(View.VISIBLE);
                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(true);
                }
            }

            @Override
            public void onCollapsed() {
                closeExpandButton.setVisibility(View.GONE);
                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(false);
                }
            }
        });
        // The listener is set before the transaction; commit() is asynchronous, so the fragment
        // attaches later.
        parentPasswordFragment = new ParentPasswordFragment();
        parentPasswordFragment.setListener(parentPasswordListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_parent_password, parentPasswordFragment).commit();

        closeExpandButton = fv(R.id.button_close_expand_parent_password);
        closeExpandButton.setOnClickListener(view -> {
            if (parentPasswordExpand != null) { parentPasswordExpand.collapse(true); }
        });
        closeExpandButton.setVisibility(View.GONE);

        mainBottomMenuFragment = new MainBottomMenuFragment();
        mainBottomMenuFragment.setListener(mainBottomMenuListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_main_bottom_menu, mainBottomMenuFragment).commit();

        channelView = fv(R.id.lv);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelView.setLayoutManager(manager);

        list = new ArrayList<>();
        adapter = new ChannelAdapter(this, R.layout.item_channel, list, channelAdapterListener);
        channelView.setAdapter(adapter);

        refreshList(currentMenu);
    }

    /*******************************************************************************************************************
     * BOTTOM MENU
     ******************************************************************************************************************/
    MainBottomMenuFragment.MainBottomMenuListener mainBottomMenuListener = menu -> {
        // Reselecting the current category does nothing, so no rebuild or artwork check happens.
        if (currentMenu == menu) { return; }

        // The language buttons are hidden for the my-channel category because refreshList ignores
        // the language there.
        boolean isChannels = menu == ChannelItem.CATEGORY_MY_CHANNEL;
        enButton.setVisibility(isChannels? View.GONE: View.VISIBLE);
        esButton.setVisibility(isChannels? View.GONE: View.VISIBLE);
        refreshList(menu);
    };

    /*******************************************************************************************************************
     * PARENT PASSWORD
     ******************************************************************************************************************/
    ParentPasswordFragment.ParentPasswordListener parentPasswordListener = new ParentPasswordFragment.ParentPasswordListener() {
        @Override
        public void onCloseButtonClicked() {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        }

        @Override
        public void onOpenSettings() {
            // The panel is collapsed before SettingsActivity opens with request code 10002, so it
            // is closed on return.
            if (parentPasswordExpand != null) { parentPasswordExpand.collapse(true); }
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivityForResult(intent, 10002);
        }
    };

    /*******************************************************************************************************************
     * LANGUAGE SETTINGS
     ******************************************************************************************************************/
    View.OnClickListener languageButtonClickListener = view -> {
        String languageStr = sp.getLanguageSettings();
        // Falls back to "en" if the clicked view matches neither id.
        String selectedStr = "en";

        int id = view.getId();
        if (id == R.id.button_en) {
            selectedStr = "en";
        } else if (id == R.id.button_es) {
            selectedStr = "es";
        }
        // Picking the language already set skips the rebuild.
        if (languageStr.equalsIgnoreCase(selectedStr)) { return; }

        sp.setLanguageSettings(selectedStr);
        // Passing currentMenu keeps the shown category and reloads it in the new language.
        refreshList(currentMenu);
    };

    /*******************************************************************************************************************
     * CHANNEL ITEM LISTENER
     ******************************************************************************************************************/
    ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
        @Override
        public void OnItemClick(int position, ChannelItem item) {
            if (item == null) { return; }
            // Placeholder ids are checked first, so neither placeholder ever reaches
            // PlayerActivity.
            if (item.getChannelId().equalsIgnoreCase("id_channel_add")) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(intent, 10001);
                return;
            }
            if (item.getChannelId().equalsIgnoreCase("id_channel_lottie")) {
                return;
            }

            Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
            // The whole ChannelItem travels as the "data_channel_item" extra.
            intent.putExtra("data_channel_item", item);
            startActivity(intent);
        }

        @Override
        public void OnItemLongClick(int position, ChannelItem item) { }

        @Override
        public void onAddButtonClicked(int type, ChannelItem item) { }
    };

    /*******************************************************************************************************************
     * CHANNEL THUMBNAIL
     ******************************************************************************************************************/
    class getChannelThumbnail extends AsyncTask<ChannelItem, Void, ChannelItem> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ChannelItem doInBackground(ChannelItem... values) {
            // Each task takes exactly one item and returns it only when a URL changed; every other
            // outcome returns null.
            ChannelItem findItem = values[0];
            if (findItem == null) { return null; }

            // Jsoup's get() throws on network or HTTP errors; the catch below turns that into a
            // null result.
            String findURL = Util.getSiteURL() + "/channel/" + findItem.getChannelId() + "/videos?view=0&flow=list";

            try {
                Document document = Jsoup.connect(findURL).get();
                if (document == null) { return null; }

                Elements scripts = document.select("script");

                for (Element script : scripts) {
                    String scriptText = script.toString();
                    // Two embedding forms are handled: in the window form the JSON runs from the
                    // first "{" up to the ytInitialPlayerResponse assignment; in the var form it
                    // runs to the end of the element text.
                    if (scriptText.indexOf("var ytInitialData") >= 0 || scriptText.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String listText;
                        if (scriptText.indexOf("window[\"ytInitialData\"]") >= 0) {
                            int start = scriptText.indexOf("{");
                            int end = scriptText.indexOf("window[\"ytInitialPlayerResponse\"]");
                            listText = scriptText.substring(start, end);
                        } else {
                            listText = scriptText.substring(scriptText.indexOf("{"));
                        }
                        if (TextUtils.isEmpty(listText)) { continue; }

                        listText = listText.trim();
                        // script.toString() includes the closing tag, so text is cut at the last
                        // ";". For <script>var ytInitialData = {"a":1};</script> the slice from
                        // "{" is {"a":1};</script>, and cutting at the last ";" leaves {"a":1}.
                        // With no ";" lastIndexOf gives -1, substring throws, and the task returns
                        // null.
                        listText = listText.substring(0, listText.lastIndexOf(";"));
                        if (TextUtils.isEmpty(listText)) { continue; }

                        JSONObject json = new JSONObject(listText);
                        // A missing header or c4TabbedHeaderRenderer makes getJSONObject throw, so
                        // the task returns null without trying later scripts.
                        JSONObject header = json.getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer");

                        String bannerUrl = "";
                        if (header.has("mobileBanner")) {
                            JSONArray bannerUrlThumbnailsArr = header.getJSONObject("mobileBanner").getJSONArray("thumbnails");
                            if (bannerUrlThumbnailsArr != null && bannerUrlThumbnailsArr.length() > 0) {
                                JSONObject bannerUrlObj = bannerUrlThumbnailsArr.getJSONObject(bannerUrlThumbnailsArr.length() - 1);
                                bannerUrl = (bannerUrlObj != null && bannerUrlObj.has("url"))? bannerUrlObj.getString("url"): "";
                                bannerUrl = (!TextUtils.isEmpty(bannerUrl) && bannerUrl.indexOf("https:") < 0)? "https:" + bannerUrl: bannerUrl;
                            }
                        }

                        String thumbnailUrl = "";
                        if (header.has("avatar")) {
                            JSONArray thumbnailUrlThumbnailsArr = header.getJSONObject("avatar").getJSONArray("thumbnails");
                            if (thumbnailUrlThumbnailsArr != null && thumbnailUrlThumbnailsArr.length() > 0) {
                                JSONObject thumbnailUrlObj = thumbnailUrlThumbnailsArr.getJSONObject(thumbnailUrlThumbnailsArr.length() - 1);
                                thumbnailUrl = (thumbnailUrlObj != null && thumbnailUrlObj.has("url"))? thumbnailUrlObj.getString("url"): "";
                                thumbnailUrl = (!TextUtils.isEmpty(thumbnailUrl) && thumbnailUrl.indexOf("https:") < 0)? "https:" + thumbnailUrl: thumbnailUrl;
                            }
                        }

                        // isUpdated becomes true only when a non-empty URL differs, ignoring case,
                        // from the stored one.
                        boolean isUpdated = false;
                        if (!TextUtils.isEmpty(thumbnailUrl) && (TextUtils.isEmpty(findItem.getChannelThumbnail()) || !findItem.getChannelThumbnail().equalsIgnoreCase(thumbnailUrl))) {
                            findItem.setChannelThumbnail(thumbnailUrl);
                            isUpdated = true;
                        }
                        if (!TextUtils.isEmpty(bannerUrl) && (TextUtils.isEmpty(findItem.getChannelBanner()) || !findItem.getChannelBanner().equalsIgnoreCase(bannerUrl))) {
                            findItem.setChannelBanner(bannerUrl);
                            isUpdated = true;
                        }
                        // The timestamp is set and the item saved even when nothing changed, so a
                        // later checkThumbnail with a matching compare string skips it unless a
                        // URL is still empty.
                        findItem.setChannelAt(System.currentTimeMillis());

                        db.insertOrUpdateChannelItem(findItem);
                        // The first matching script decides the result; any later scripts are not
                        // examined.
                        return isUpdated? findItem: null;
                    }
                } // for (Element script: scripts)
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ChannelItem item) {
            super.onPostExecute(item);
            // A null result covers both failure and no change, so both are logged as fail.
            if (item == null) {
                LogUtil.log("THUMBNAIL_UPDATE :: fail");
                return;
            }
            // Rows are matched by channel id rather than position because refreshList may have
            // rebuilt the list and shifted placeholders since the task started; only the first
            // match is updated.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChannelId().equalsIgnoreCase(item.getChannelId())) {
                    list.get(i).setChannelBanner(item.getChannelBanner());
                    list.get(i).setChannelThumbnail(item.getChannelThumbnail());
                    LogUtil.log("THUMBNAIL_UPDATE :: " + item.getChannelBanner());
                    if (adapter != null) { adapter.notifyItemChanged(i); }
                    break;
                }
            }
        }
    }

    /**
     * Builds a JSON description of one channel from its page markup: banner from the content div's
     * style, thumbnail and title from the profile image, plus the caller's ids; the result is only
     * logged.
     */
    class getChannelData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String ... values) {
            // Callers pass four strings in this order: channel id, category, type and country;
            // category and type must parse as integers.
            String findChannelId = values[0];
            String findCategory = values[1];
            String findType = values[2];
            String findCountry = values[3];

            // Type "2" selects the /user/ path; any other type uses /channel/.
            String findURL = findType.equalsIgnoreCase("2")?
                    Util.getSiteURL() + "/user/" + findChannelId + "/videos?view=0&flow=list":
                    Util.getSiteURL() + "/channel/" + findChannelId + "/videos?view=0&flow=list";

            try {
                Document document = Jsoup.connect(findURL).get();
                if (document == null) { return null; }

                Element element = document.selectFirst("div[id=content]");
                // When the content div is missing the page is fetched once more before giving up
                // with null.
                if (element == null) {
                    document = Jsoup.connect(findURL).get();
                    if (document == null) { return null; }

                    element = document.selectFirst("div[id=content]");
                    if (element == null) { return null; }
                }

                // Stays as the bare "https:" prefix when no url( ... ); pair is found in the
                // style.
                String channelBanner = "https:";
                String styleString = element.select("style").first().toString();
                if (!TextUtils.isEmpty(styleString) && styleString.indexOf("url(") > 0 && styleString.indexOf(");") > 0) {
                    int start = styleString.indexOf("url(") + 4;
                    int end = styleString.indexOf(");");
                    String subString = styleString.substring(start, end);
                    if (!TextUtils.isEmpty(subString)) {
                        subString = "https:" + subString;
                        channelBanner = subString;
                    }
                }

                // The first profile image supplies both src and title; if it or the style element
                // is absent, the NullPointerException is caught and null is returned.
                Element el = element.select("img[class=channel-header-profile-image]").first();
                String channelThumbnail = el.attr("src");
                String channelTitle = el.attr("title");

                JSONObject obj = new JSONObject();
                obj.put("channel_id", findChannelId);
                obj.put("channel_kind", "");
                // A non-numeric type or category throws NumberFormatException, which the catch
                // turns into null.
                obj.put("channel_type", Integer.parseInt(findType));
                obj.put("channel_category", Integer.parseInt(findCategory));
                obj.put("channel_title", channelTitle);
                obj.put("channel_subscribers", "");
                obj.put("channel_description", "DESCRIPTION");
                obj.put("channel_thumbnail", channelThumbnail);
                obj.put("channel_banner", channelBanner);
                obj.put("channel_video_count", 0);
                obj.put("channel_country", findCountry);

                return obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String channelItemString) {
            super.onPostExecute(channelItemString);
            if (channelItemString == null || TextUtils.isEmpty(channelItemString)) {
                LogUtil.log("CHANNEL DATA :: ");
                return;
            }
            // Removes every backslash, such as escapes added by JSONObject.toString, before the
            // string is logged.
            channelItemString = channelItemString.replace("\\", "");
            LogUtil.log("CHANNEL DATA :: " + channelItemString);
        }
    }
}
