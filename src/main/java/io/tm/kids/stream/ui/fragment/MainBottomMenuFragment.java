/*
 * Draws a bottom category bar of eight entries and tracks the selected category in currentMenu.
 * Each entry is built from a layout, a static icon, a label and a Lottie animation. setBottomMenu
 * redraws all eight from currentMenu: the selected entry swaps its icon for a playing animation
 * and a blue label, and every other entry shows its icon with a gray label and a stopped
 * animation. A tap maps the view id to a category constant, redraws the bar, then reports the
 * category to the listener. setCurrentMenu selects a category from outside and redraws without
 * reporting. The Book, Games and Tree entries are hidden at setup but stay wired to the click
 * handler and the redraw.
 */
package io.tm.kids.stream.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseFragment;
import io.tm.kids.stream.data.ChannelItem;

public class MainBottomMenuFragment extends BaseFragment {

    /**
     * These are four parallel groups of eight views, one of each per entry. setBottomMenu toggles
     * an entry's image and its Lottie view together, so exactly one of the two is visible at a
     * time.
     */
    LinearLayout menuBookLayout, menuEnglishLayout, menuMusicLayout, menuGamesLayout, menuTreeLayout,
        menuDuckLayout, menuKidsLayout, menuMyChannelLayout;
    ImageView menuBookImage, menuEnglishImage, menuMusicImage, menuGamesImage,
            menuTreeImage, menuDuckImage, menuKidsImage, menuMyChannelImage;
    TextView menuBookText, menuEnglishText, menuMusicText, menuGamesText, menuTreeText, menuDuckText,
            menuKidsText, menuMyChannelText;
    LottieAnimationView menuBookLottie, menuEnglishLottie, menuMusicLottie, menuGamesLottie,
            menuTreeLottie, menuDuckLottie, menuKidsLottie, menuMyChannelLottie;

    /**
     * Set by the host through setListener. When it is null, taps only redraw the bar.
     */
    MainBottomMenuListener listener;

    /**
     * Holds the category constant of the selected entry. It starts at English, so the first redraw
     * in initView highlights English.
     */
    int currentMenu = ChannelItem.CATEGORY_ENGLISH;

    /**
     * The empty override does not pass visibility hints to the superclass, so they change nothing
     * in this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Views are looked up and first drawn here. setCurrentMenu depends on this having run, because
     * setBottomMenu dereferences every view field.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every entry shares one click listener, which tells entries apart by layout id. Book, Games
     * and Tree are set GONE, but they keep their listener and are still redrawn by setBottomMenu,
     * so setCurrentMenu can select one of them.
     */
    private void initView() {
        menuBookLayout = fv(R.id.layout_menu_book);
        menuBookLayout.setOnClickListener(menuClickListener);
        menuBookImage = fv(R.id.image_menu_book);
        menuBookText = fv(R.id.text_menu_book);
        menuBookLottie = fv(R.id.lottie_menu_book);
        menuBookLayout.setVisibility(View.GONE);

        menuEnglishLayout = fv(R.id.layout_menu_english);
        menuEnglishLayout.setOnClickListener(menuClickListener);
        menuEnglishImage = fv(R.id.image_menu_english);
        menuEnglishText = fv(R.id.text_menu_english);
        menuEnglishLottie = fv(R.id.lottie_menu_english);

        menuMusicLayout = fv(R.id.layout_menu_music);
        menuMusicLayout.setOnClickListener(menuClickListener);
        menuMusicImage = fv(R.id.image_menu_music);
        menuMusicText = fv(R.id.text_menu_music);
        menuMusicLottie = fv(R.id.lottie_menu_music);

        menuGamesLayout = fv(R.id.layout_menu_games);
        menuGamesLayout.setOnClickListener(menuClickListener);
        menuGamesImage = fv(R.id.image_menu_games);
        menuGamesText = fv(R.id.text_menu_games);
        menuGamesLottie = fv(R.id.lottie_menu_games);
        menuGamesLayout.setVisibility(View.GONE);

        menuTreeLayout = fv(R.id.layout_menu_tree);
        menuTreeLayout.setOnClickListener(menuClickListener);
        menuTreeImage = fv(R.id.image_menu_tree);
        menuTreeText = fv(R.id.text_menu_tree);
        menuTreeLottie = fv(R.id.lottie_menu_tree);
        menuTreeLayout.setVisibility(View.GONE);

        menuDuckLayout = fv(R.id.layout_menu_duck);
        menuDuckLayout.setOnClickListener(menuClickListener);
        menuDuckImage = fv(R.id.image_menu_duck);
        menuDuckText = fv(R.id.text_menu_duck);
        menuDuckLottie = fv(R.id.lottie_menu_duck);

        menuKidsLayout = fv(R.id.layout_menu_kids);
        menuKidsLayout.setOnClickListener(menuClickListener);
        menuKidsImage = fv(R.id.image_menu_kids);
        menuKidsText = fv(R.id.text_menu_kids);
        menuKidsLottie = fv(R.id.lottie_menu_kids);

        menuMyChannelLayout = fv(R.id.layout_menu_my_channel);
        menuMyChannelLayout.setOnClickListener(menuClickListener);
        menuMyChannelImage = fv(R.id.image_menu_my_channel);
        menuMyChannelText = fv(R.id.text_menu_my_channel);
        menuMyChannelLottie = fv(R.id.lottie_menu_my_channel);

        // Draws the initial selection from currentMenu once all 32 view fields are assigned.
        setBottomMenu();
    }

    /**
     * Runs the same steps for all eight entries, however few changed. For example, with
     * currentMenu = CATEGORY_MUSIC the Music icon is hidden, its label turns blue_a100 and its
     * animation plays, while the seven other entries show their icons in gray4_a100 and cancel
     * their animations. A value that matches none of the eight constants leaves every entry
     * unselected with no animation running. getActivity() supplies the context for the colours, so
     * this must run while the fragment is attached.
     */
    private void setBottomMenu() {
        boolean isSelected = currentMenu == ChannelItem.CATEGORY_BOOK;
        menuBookImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuBookText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuBookLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // Only the selected entry plays, repeating up to 1000 times. Cancelling the others stops
        // an animation left running by the previous selection.
        if(isSelected) {
            menuBookLottie.playAnimation();
            menuBookLottie.setRepeatCount(1000);
        } else {
            menuBookLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_ENGLISH;
        menuEnglishImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuEnglishText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuEnglishLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuEnglishLottie.playAnimation();
            menuEnglishLottie.setRepeatCount(1000);
        } else {
            menuEnglishLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_MUSIC;
        menuMusicImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuMusicText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuMusicLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuMusicLottie.playAnimation();
            menuMusicLottie.setRepeatCount(1000);
        } else {
            menuMusicLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_GAMES;
        menuGamesImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuGamesText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuGamesLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuGamesLottie.playAnimation();
            menuGamesLottie.setRepeatCount(1000);
        } else {
            menuGamesLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_TREE;
        menuTreeImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuTreeText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuTreeLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuTreeLottie.playAnimation();
            menuTreeLottie.setRepeatCount(1000);
        } else {
            menuTreeLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_DUCK;
        menuDuckImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuDuckText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuDuckLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuDuckLottie.playAnimation();
            menuDuckLottie.setRepeatCount(1000);
        } else {
            menuDuckLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_KIDS;
        menuKidsImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuKidsText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuKidsLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuKidsLottie.playAnimation();
            menuKidsLottie.setRepeatCount(1000);
        } else {
            menuKidsLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_MY_CHANNEL;
        menuMyChannelImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuMyChannelText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuMyChannelLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuMyChannelLottie.playAnimation();
            menuMyChannelLottie.setRepeatCount(1000);
        } else {
            menuMyChannelLottie.cancelAnimation();
        }

    }

    /**
     * Ids other than the eight layouts fall to default and leave currentMenu unchanged, but the
     * bar is still redrawn and the listener still called. Tapping the entry that is already
     * selected also redraws and reports the same category again. The listener is told only after
     * the redraw, so the bar already shows the new selection when onSelectedMenu runs.
     */
    View.OnClickListener menuClickListener = v-> {
        switch(v.getId()) {
            case R.id.layout_menu_book:
                currentMenu = ChannelItem.CATEGORY_BOOK;
                break;
            case R.id.layout_menu_english:
                currentMenu = ChannelItem.CATEGORY_ENGLISH;
                break;
            case R.id.layout_menu_music:
                currentMenu = ChannelItem.CATEGORY_MUSIC;
                break;
            case R.id.layout_menu_games:
                currentMenu = ChannelItem.CATEGORY_GAMES;
                break;
            case R.id.layout_menu_tree:
                currentMenu = ChannelItem.CATEGORY_TREE;
                break;
            case R.id.layout_menu_duck:
                currentMenu = ChannelItem.CATEGORY_DUCK;
                break;
            case R.id.layout_menu_kids:
                currentMenu = ChannelItem.CATEGORY_KIDS;
                break;
            case R.id.layout_menu_my_channel:
                currentMenu = ChannelItem.CATEGORY_MY_CHANNEL;
                break;
            default:
                break;
        }
        setBottomMenu();

        if(listener != null) {
            listener.onSelectedMenu(currentMenu);
        }
    };

    /**
     * Selects a category without calling the listener, so a host calling this from inside
     * onSelectedMenu gets no second callback. Call it only after onCreateView, since it redraws
     * the views.
     */
    public void setCurrentMenu(int menu) {
        currentMenu = menu;
        setBottomMenu();
    }

    public void setListener(MainBottomMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_bottom_menu;
    }

    /**
     * Receives the ChannelItem category constant held in currentMenu when an entry is tapped.
     */
    public interface MainBottomMenuListener {
        void onSelectedMenu(int menu);
    }
}
