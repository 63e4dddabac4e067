/*
 * Searches a site for channels by keyword and lists them in a horizontal RecyclerView, where each
 * result can be saved. A search from the button or the keyboard's search key resets paging and
 * retry state, then runs the startSearch task. That task fetches the results page with Jsoup,
 * pulls the embedded JSON out of a script tag and builds ChannelItem objects from it. Its
 * onPostExecute then shows the items, reruns the task with the stored keyword, or gives up after
 * five empty attempts. list is the adapter's backing list, and the tasks change it only in
 * onPostExecute, on the main thread, before notifying the adapter.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.adapter.ChannelAdapter;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class SearchActivity extends BaseActivity {
    LinearLayout loadingLayout;
    LottieAnimationView loadingLottie;
    EditText searchEdit;
    ImageButton deleteButton;
    ImageButton searchButton;
    ImageView emptyImage;

    RecyclerView lv;
    LinearLayoutManager manager;
    ArrayList<ChannelItem> list;
    ChannelAdapter adapter;

    /**
     * page is sent as the page query parameter and is set to 1 for each new search; at 1,
     * onPostExecute clears old results before adding. repeat counts finished attempts for the
     * current keyword. keyword holds the term that retries reuse, so editing the box during a
     * retry does not change what is fetched.
     */
    int page = 0;
    int repeat = 0;
    String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isTimeOver reports true, the screen hands off to TimeOverActivity.
        // FLAG_ACTIVITY_CLEAR_TOP makes an instance already in the task come to the front with the
        // activities above it cleared, and finish() keeps back navigation from returning here.
        if(sp.isTimeOver()){
            Intent i = new Intent(SearchActivity.this, TimeOverActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    private void initView(){
        fv(R.id.button_back).setOnClickListener(v -> finish());

        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        searchEdit = fv(R.id.edit_search);
        searchEdit.addTextChangedListener(watcher);
        searchEdit.setOnEditorActionListener(onEditorActionListener);

        deleteButton = fv(R.id.button_clear);
        // Setting empty text fires afterTextChanged, which hides this button again.
        deleteButton.setOnClickListener(v -> searchEdit.setText(""));

        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(v -> onSearchButtonClicked());

        emptyImage = fv(R.id.image_empty);

        lv = fv(R.id.lv);
        manager = new LinearLayoutManager(this);
        // Horizontal orientation makes the results scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        // The adapter gets this same list instance, which is why later code changes list in place
        // with clear and addAll instead of assigning a new list.
        adapter = new ChannelAdapter(this, R.layout.item_channel_search, list, channelAdapterListener);
        lv.setAdapter(adapter);
    }

    private void onSearchButtonClicked(){
        // This local shadows the field, and it is copied into the field only after passing the
        // empty check, so a blank box leaves the previous keyword in place.
        String keyword = searchEdit.getText().toString();
        if(TextUtils.isEmpty(keyword)){
            Util.showToast(this, r.s(R.string.guide_search), true);
            return;
        }

        // page 1 makes onPostExecute replace old results instead of appending. Resetting repeat to
        // 0 gives the new keyword the full set of five attempts.
        page = 1;
        repeat = 0;
        this.keyword = keyword;

        new startSearch().execute(this.keyword);
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the box holds text.
            boolean isEmpty = TextUtils.isEmpty(s.toString());
            deleteButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Only IME_ACTION_SEARCH starts a search, but returning true reports every editor action as
     * handled.
     */
    TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchButtonClicked();
        }
        return true;
    };

    private void startLoading(){
        // loadingLayout is null until initView runs, so both loading helpers do nothing before
        // then.
        if(loadingLayout == null)   return;

        loadingLottie.playAnimation();
        // The large repeat count keeps the animation looping across slow fetches and retries until
        // endLoading cancels it.
        loadingLottie.setRepeatCount(10000);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void endLoading(){
        if(loadingLayout == null)   return;
        // Both checks let endLoading run on every outcome, even when nothing is showing.
        if(loadingLottie.isAnimating()){
            loadingLottie.cancelAnimation();
        }
        if(loadingLayout.getVisibility() == View.VISIBLE){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void startSearch(String k){
    }

    /**
     * Turns a JSON array string, not a keyword, into ChannelItems off the main thread. Each
     * element goes through the ChannelItem(JSONObject) constructor and is flagged added when
     * getChannelItem finds its id. Any parse error drops the whole batch by returning null.
     */
    class getSearchList extends AsyncTask<String, Void, ArrayList<ChannelItem>>{

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... strings) {
            String search = strings[0];
            if(search == null)  return null;

            ArrayList<ChannelItem> list = new ArrayList<>();
            try{
                JSONArray jsonArray = new JSONArray(search);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject!=null){
                        ChannelItem item = new ChannelItem(jsonObject);
                        item.setChannelAdded(db.getChannelItem(item.getChannelId()) != null);
                        list.add(item);
                    }
                }

                return list;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> channelItems) {
            super.onPostExecute(channelItems);
            // A null or empty result only hides the loading view and leaves the current list and
            // its visibility as they were.
            if(channelItems!=null &&channelItems.size()>0){
                if(list == null)
                    list = new ArrayList<>();

                if(page == 1)
                    list.clear();

                list.addAll(channelItems);
                if(adapter!=null)
                    adapter.notifyDataSetChanged();

                boolean isEmpty = list == null || list.size()<=0;
                lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                emptyImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

                endLoading();
            }else{
                endLoading();
            }
        }
    }

    class startSearch extends AsyncTask<String, Void, ArrayList<ChannelItem>>{
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before each attempt, retries included, so the
            // loading view is shown again for every retry.
            Util.hideKeyBoard(searchEdit);
            startLoading();
        }

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... strings) {
            String k = strings[0];
            // An empty term returns null, which onPostExecute counts as an empty attempt.
            if(TextUtils.isEmpty(k))
                return null;

            ArrayList<ChannelItem> channelItems = new ArrayList<>();

            channelItems.clear();

            try{
                org.jsoup.nodes.Document doc =
                        Jsoup.connect(Util.getSiteURL() + "/results?search_query="+URLEncoder.encode(k, "UTF-8")+"&sp=EgIQAg%253D%253D&page="+page).get();

                if(doc == null) return null;

                // Every script element is scanned in document order. toString() gives its outer
                // HTML, closing tag included.
                Elements elements = doc.select("script");
                Iterator iterator = elements.iterator();
                while (iterator.hasNext()){
                    String scriptText = iterator.next().toString();

                    if(scriptText.indexOf("var ytInitialData")>=0 || scriptText.indexOf("window[\"ytInitialData\"]")>=0){
                        String json = "";
                        // With the window[...] form, the JSON runs from the first "{" to where the
                        // player-response assignment begins. Otherwise it runs from the first "{"
                        // to the end of the text. If a marker is missing, indexOf gives -1,
                        // substring throws, and the outer catch returns whatever was collected so
                        // far.
                        if(scriptText.indexOf("window[\"ytInitialData\"]")>=0){
                            json = scriptText.substring(
                                    scriptText.indexOf("{")
                                    , scriptText.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        }else{
                            json = scriptText.substring(scriptText.indexOf("{"));
                        }

                        if(TextUtils.isEmpty(json))
                            continue;

                        json = json.trim();
                        // Cutting at the last ";" drops the statement terminator and the trailing
                        // closing tag, so only the object literal is handed to JSONObject.
                        String jsonStr = json.substring(0, json.lastIndexOf(";"));
                        if(TextUtils.isEmpty(jsonStr))
                            continue;

                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A missing key anywhere along this path throws to the outer catch. The
                        // results are read only from the first section's item list.
                        JSONArray jsonArray = jsonObject.getJSONObject("contents")
                                .getJSONObject("twoColumnSearchResultsRenderer")
                                .getJSONObject("primaryContents")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents");

                        for(int i=0; i<jsonArray.length(); i++){
                            // Each entry has its own try, so entries without channelRenderer or
                            // subscriberCountText throw and are skipped while the loop carries on.
                            try{
                                JSONObject object = jsonArray.getJSONObject(i);
                                JSONObject channelObject = object.getJSONObject("channelRenderer");
                                String channelId = channelObject.getString("channelId");
                                String channelTitle = channelObject.getJSONObject("title").getString("simpleText");

                                JSONArray channelThumbnails = channelObject.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                String channelThumbnail = "";
                                // The last thumbnail in the array is used. A protocol-relative
                                // value such as one starting with // gets the https: prefix.
                                if(channelThumbnails!=null && channelThumbnails.length()>0){
                                    channelThumbnail = channelThumbnails.getJSONObject(channelThumbnails.length()-1).getString("url");
                                    if(!TextUtils.isEmpty(channelThumbnail) && channelThumbnail.indexOf("https:")<0)
                                        channelThumbnail = "https:"+channelThumbnail;
                                }

                                String channelDescription = "";
                                if(channelObject.has("descriptionSnippet")){
                                    JSONArray runs = channelObject.getJSONObject("descriptionSnippet").getJSONArray("runs");
                                    // The description is the text of every run joined in order,
                                    // with no separator.
                                    for(int j=0; j<runs.length(); j++){
                                        channelDescription = channelDescription+runs.getJSONObject(j).getString("text");
                                    }
                                }

                                int channelVideos = 0;
                                if(channelObject.has("videoCountText")){
                                    JSONArray videos = channelObject.getJSONObject("videoCountText").getJSONArray("runs");
                                    // With two or more runs, the second run's text is parsed as
                                    // the count; with one run, the first is parsed. Text that is
                                    // not a plain integer leaves the count at 0 through the catch.
                                    if(videos.length()>=2){
                                        try{
                                            channelVideos = Integer.parseInt(videos.getJSONObject(1).getString("text"));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else if(videos.length()>0){
                                        try{
                                            channelVideos = Integer.parseInt(videos.getJSONObject(0).getString("text"));
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The subscriber count stays a display string and is not parsed.
                                String channelSubscribers = channelObject.getJSONObject("subscriberCountText").getString("simpleText");

                                ChannelItem item = new ChannelItem();
                                item.setChannelId(channelId);
                                item.setChannelType(ChannelItem.TYPE_CHANNEL_ID);
                                item.setChannelTitle(channelTitle);
                                item.setChannelThumbnail(channelThumbnail);
                                item.setChannelDescription(channelDescription);
                                item.setChannelVideoCount(channelVideos);
                                item.setChannelSubscribers(channelSubscribers);
                                // The item is flagged added when getChannelItem finds a stored
                                // entry for this id.
                                item.setChannelAdded(db.getChannelItem(channelId)!=null);
                                channelItems.add(item);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // The scan stops at the first script that yields at least one channel;
                        // scripts that yield none let it go on to the next.
                        if(channelItems.size()>0){
                            break;
                        }

                    }
                }

                // Both return paths give a list and never null, possibly empty or partly filled
                // when an exception cut parsing short.
                return channelItems;
            }catch (Exception e){
                e.printStackTrace();
            }

            return channelItems;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> channelItems) {
            repeat++;
            // repeat is incremented before the check. Empty attempts with repeat 1 to 4 rerun the
            // task, and the fifth empty one ends loading, so one search makes at most five
            // requests. On that final failure, the earlier results and visibility stay as they
            // were.
            if((channelItems == null || channelItems.size() == 0) && repeat > 4){
                endLoading();
            }else if(channelItems!=null &&channelItems.size()>0){
                if(list == null)
                    list = new ArrayList<>();

                if(page == 1)
                    list.clear();

                list.addAll(channelItems);
                if(adapter!=null)
                    adapter.notifyDataSetChanged();

                // In this branch, list has just received at least one item, so the results show
                // and the empty image hides.
                boolean isEmpty = list == null || list.size()<=0;
                lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                emptyImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

                endLoading();
            }else{
                // A retry reuses the stored keyword and page rather than re-reading the text box.
                new startSearch().execute(keyword);
            }
        }
    }

    /**
     * Marks the item added, stamps it with the current time and the my-channel category, then
     * saves it with insertOrUpdateChannelItem. The entry at position in list is flagged as well,
     * and only that row is refreshed. position must be a valid index into list.
     */
    private void addChannel(int position, ChannelItem item){
        item.setChannelAdded(true);
        item.setChannelAt(System.currentTimeMillis());
        item.setChannelCategory(ChannelItem.CATEGORY_MY_CHANNEL);
        db.insertOrUpdateChannelItem(item);

        list.get(position).setChannelAdded(true);
        if(adapter != null)
            adapter.notifyItemChanged(position);

        Util.showToast(SearchActivity.this, r.s(R.string.message_channel_add_complete), false);
    }

    ChannelAdapter.ChannelAdapterListener channelAdapterListener = new ChannelAdapter.ChannelAdapterListener() {
        @Override
        public void OnItemClick(int position, ChannelItem item) {

        }

        @Override
        public void OnItemLongClick(int position, ChannelItem item) {

        }

        @Override
        public void onAddButtonClicked(int position, ChannelItem item) {
            // Only the add button does anything; a null item is ignored, and clicks and long
            // clicks have no effect.
            if(item!=null)
                addChannel(position, item);
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };
}
