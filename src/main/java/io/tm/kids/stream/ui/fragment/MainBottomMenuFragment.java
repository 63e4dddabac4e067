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

/**
 * Bottom menu of eight entries indexed 0 to 7. The selected entry shows its looping Lottie instead
 * of its static image, with a blue label. Every other entry shows its image with a gray label.
 */
public class MainBottomMenuFragment extends BaseFragment {

    /**
     * Book, Games and Tree are hidden in initView but keep their click listeners and can still be
     * selected through setCurrentMenu.
     */
    LinearLayout menuBookLayout, menuEnglishLayout, menuMusicLayout, menuGamesLayout, menuTreeLayout,
        menuDuckLayout, menuKidsLayout, menuMyChannelLayout;
    ImageView menuBookImage, menuEnglishImage, menuMusicImage, menuGamesImage,
            menuTreeImage, menuDuckImage, menuKidsImage, menuMyChannelImage;
    TextView menuBookText, menuEnglishText, menuMusicText, menuGamesText, menuTreeText, menuDuckText,
            menuKidsText, menuMyChannelText;
    LottieAnimationView menuBookLottie, menuEnglishLottie, menuMusicLottie, menuGamesLottie,
            menuTreeLottie, menuDuckLottie, menuKidsLottie, menuMyChannelLottie;

    MainBottomMenuListener listener;

    /**
     * Starts at 1 (English), because entry 0 (Book) is hidden.
     */
    int currentMenu = 1;

    /**
     * Overridden to do nothing, so visibility hints have no effect here and the base class
     * handling is not run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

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

        // Applies the initial selection only after all 32 views are bound.
        setBottomMenu();
    }

    /**
     * Needs initView to have run, since every view is used without a null check. For a currentMenu
     * outside 0 to 7 no entry looks selected. Calling this again on the selected entry restarts
     * its animation.
     */
    private void setBottomMenu() {
        boolean isSelected = currentMenu == 0;
        menuBookImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuBookText.setTextColor(ContextCompat.getColor(getActivity(),
                isSelected ? R.color.blue_a100 : R.color.gray4_a100));
        menuBookLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if(isSelected) {
            menuBookLottie.playAnimation();
            menuBookLottie.setRepeatCount(1000);
        } else {
            // Stops the animation of every entry that is not selected, so only one Lottie plays at
            // a time.
            menuBookLottie.cancelAnimation();
        }

        isSelected = currentMenu == 1;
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

        isSelected = currentMenu == 2;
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

        isSelected = currentMenu == 3;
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

        isSelected = currentMenu == 4;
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

        isSelected = currentMenu == 5;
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

        isSelected = currentMenu == 6;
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

        isSelected = currentMenu == 7;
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
     * These index assignments must match the comparisons in setBottomMenu. An unknown view id
     * leaves currentMenu unchanged but still re-renders and notifies.
     */
    View.OnClickListener menuClickListener = v-> {
        switch(v.getId()) {
            case R.id.layout_menu_book:
                currentMenu = 0;
                break;
            case R.id.layout_menu_english:
                currentMenu = 1;
                break;
            case R.id.layout_menu_music:
                currentMenu = 2;
                break;
            case R.id.layout_menu_games:
                currentMenu = 3;
                break;
            case R.id.layout_menu_tree:
                currentMenu = 4;
                break;
            case R.id.layout_menu_duck:
                currentMenu = 5;
                break;
            case R.id.layout_menu_kids:
                currentMenu = 6;
                break;
            case R.id.layout_menu_my_channel:
                currentMenu = 7;
                break;
            default:
                break;
        }
        // UI updates first, then the listener is told. This also happens when the already selected
        // entry is tapped again.
        setBottomMenu();

        if(listener != null) {
            listener.onSelectedMenu(currentMenu);
        }
    };

    /**
     * Does not notify the listener. It only works after onCreateView, because setBottomMenu uses
     * the bound views.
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
     * onSelectedMenu receives the same 0 to 7 index used by setBottomMenu.
     */
    public interface MainBottomMenuListener {
        void onSelectedMenu(int menu);
    }
}
