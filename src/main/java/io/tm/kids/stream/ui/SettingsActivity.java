/*
 * Shows viewing time for a chosen day and the average viewing time, holds the time-limit and
 * control-limit choices, and opens the history and channel-manager screens. Each onResume checks
 * isTimeOver, then setData reloads every value. setViewHistory redraws the chosen day each time
 * current moves. Radio clicks write straight through setTimeLimitSettings and
 * setSettingsControlLimit.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.HistoryItem;

public class SettingsActivity extends BaseActivity {
    TextView dateText;
    ImageButton prevButton;
    ImageButton nextButton;
    TextView todayTimeText;
    ProgressBar todayProgress;
    TextView totalTimeText;
    ProgressBar totalProgress;
    RadioButton nonRButton;
    RadioButton limit1RButton;
    RadioButton limit2RButton;
    RadioButton limit3RButton;
    RadioButton offButton;
    RadioButton onButton;

    Button historyButton;
    Button channelManagerButton;

    /**
     * Both values are taken once when the activity is constructed. current is the day on display
     * and moves in whole-day steps. The next button is hidden when current's date string equals
     * strToday.
     */
    String strToday = Util.getDateDefaultString(System.currentTimeMillis());
    long current = System.currentTimeMillis();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sp.isTimeOver()){
            Intent i = new Intent(SettingsActivity.this, TimeOverActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        setData();
    }

    private void initView(){
        fv(R.id.button_back).setOnClickListener(v -> finish());

        dateText = fv(R.id.text_date);
        prevButton = fv(R.id.button_prev);
        prevButton.setOnClickListener(controlDateClickListener);
        nextButton = fv(R.id.button_next);
        nextButton.setOnClickListener(controlDateClickListener);

        todayTimeText = fv(R.id.text_time_today);
        todayProgress = fv(R.id.progress_time_today);
        // Both bars use milliseconds with a maximum of 3*60*60*1000 = 10,800,000, so a full bar
        // means three hours and longer times show as full.
        todayProgress.setMax(3*60*60*1000);

        totalTimeText = fv(R.id.text_time_total);
        totalProgress = fv(R.id.progress_time_total);
        totalProgress.setMax(3*60*60*1000);

        nonRButton = fv(R.id.radio_limit_none);
        nonRButton.setOnClickListener(limitButtonClickListener);

        limit1RButton = fv(R.id.radio_limit_1);
        limit1RButton.setOnClickListener(limitButtonClickListener);

        limit2RButton = fv(R.id.radio_limit_2);
        limit2RButton.setOnClickListener(limitButtonClickListener);

        limit3RButton = fv(R.id.radio_limit_3);
        limit3RButton.setOnClickListener(limitButtonClickListener);

        offButton = fv(R.id.radio_off);
        offButton.setOnClickListener(limitButtonClickListener);

        onButton = fv(R.id.radio_on);
        onButton.setOnClickListener(limitButtonClickListener);

        historyButton = fv(R.id.button_history);
        historyButton.setOnClickListener(v -> {
            startActivity(new Intent(SettingsActivity.this, HistoryActivity.class));
        });



        channelManagerButton = fv(R.id.button_channel_manager);
        channelManagerButton.setOnClickListener(v->{
            startActivity(new Intent(SettingsActivity.this, ChannelManagerActivity.class));
        });
    }

    private void setData(){
        // The average is read in milliseconds and cast to int for the bar. The same value is
        // formatted for the label.
        totalProgress.setProgress((int)db.getAverageHistoryTime());
        totalTimeText.setText(Util.convertToStringTime(db.getAverageHistoryTime()));

        // 0 selects no limit and 1 to 3 select the matching option; any other stored value also
        // checks the third limit.
        int limit = sp.getTimeLimitSettings();
        if(limit == 0){
            nonRButton.setChecked(true);
        }else if(limit == 1){
            limit1RButton.setChecked(true);
        }else if(limit == 2){
            limit2RButton.setChecked(true);
        }else{
            limit3RButton.setChecked(true);
        }

        if(sp.isSettingsControlLimit()){
            onButton.setChecked(true);
        }else{
            offButton.setChecked(true);
        }

        // This uses current rather than today, so a day picked with the arrows is still shown
        // after returning to this screen.
        setViewHistory(Util.getDateDefaultString(current));
    }

    /**
     * Looks up the record by its date key, and a missing record counts as 0 ms. The label is built
     * from current, not from date, so callers pass the key derived from current to keep the two in
     * step.
     */
    private void setViewHistory(String date){
        HistoryItem item = db.getHistoryItem(date);
        int viewTime = 0;
        if(item!=null)
            viewTime = (int)item.getViewTime();
        dateText.setText(Util.getDateString(current));
        todayProgress.setProgress(viewTime);
        todayTimeText.setText(Util.convertToStringTime(viewTime));

        // Hiding the next button on today's date keeps the view from moving past today. INVISIBLE
        // keeps its layout space, so the date text does not shift.
        if(date.equalsIgnoreCase(strToday)){
            nextButton.setVisibility(View.INVISIBLE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
        }
    }



    View.OnClickListener controlDateClickListener = v -> {
        switch (v.getId()){
            case R.id.button_prev:
                // One step is 1000*60*60*24 = 86,400,000 ms. That fits in an int before being
                // applied to the long.
                current -= 1000*60*60*24;
                break;
            case R.id.button_next:
                current += 1000*60*60*24;
                break;
        }
        setViewHistory(Util.getDateDefaultString(current));
    };

    View.OnClickListener limitButtonClickListener = v -> {
        switch (v.getId()){
            // Each choice is stored at once and the screen is not reloaded, since the clicked
            // radio button already shows the new state.
            case R.id.radio_limit_none:
                sp.setTimeLimitSettings(0);
                break;
            case R.id.radio_limit_1:
                sp.setTimeLimitSettings(1);
                break;
            case R.id.radio_limit_2:
                sp.setTimeLimitSettings(2);
                break;
            case R.id.radio_limit_3:
                sp.setTimeLimitSettings(3);
                break;
            case R.id.radio_off:
                sp.setSettingsControlLimit(false);
                break;
            case R.id.radio_on:
                sp.setSettingsControlLimit(true);
                break;
        }
    };
}
