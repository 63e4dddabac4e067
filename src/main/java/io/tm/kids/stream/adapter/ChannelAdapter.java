/*
 * Binds ChannelItem rows for a RecyclerView with single selection, filling the title, an info
 * line, a circular thumbnail and a rounded banner loaded through Glide. Two channel ids get
 * special rows: "id_channel_lottie" shows a random Lottie character in place of the channel
 * layout, and "id_channel_add" shows fixed add-channel artwork. Cell clicks go to the listener's
 * OnItemClick and add-button clicks go to onAddButtonClicked, both looking the item up by adapter
 * position in the list given to the constructor. setDeleteMode switches the lock and delete icons
 * on every row through a full refresh.
 */
package io.tm.kids.stream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.tm.kids.stream.R;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;

import java.util.ArrayList;
import java.util.Random;

public class ChannelAdapter extends ReSelectableAdapter<ChannelItem, ChannelAdapter.ChannelHolder>  {

    /**
     * The listener passed to the constructor must implement this interface whenever the layout has
     * button_add, because the add-button handler casts to it on click.
     */
    public interface ChannelAdapterListener extends ReOnItemClickListener<ChannelItem> {
        void onAddButtonClicked(int position, ChannelItem item);
    }

    private ArrayList<ChannelItem> items = new ArrayList<>();
    private Context context;
    private boolean deleteMode = false;

    /**
     * Asset names picked by random index 0..3 in onBindViewHolder, so the array length must match
     * nextInt(4).
     */
    String []lotties = { "character_book.json", "character_english.json", "character_music.json", "character_wind.json" };
    /**
     * Placeholder avatars are chosen at random on each bind, so the same row can show a different
     * colour each time it is rebound.
     */
    int []thumbnails = {R.drawable.ic_empty_avatar_circle_green_80,  R.drawable.ic_empty_avatar_circle_orange_80,
            R.drawable.ic_empty_avatar_circle_violet_80, R.drawable.ic_empty_avatar_circle_yellow_80};

    public ChannelAdapter(Context context, int layoutId, ArrayList<ChannelItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        // Holds the caller's list reference, so changes the caller makes are seen by binding and
        // click lookups once it notifies the adapter.
        this.items = items;
        this.listener = listener;
        this.setSelectMode(CHOICE_SINGLE);
    }

    public class ChannelHolder extends ReAbstractViewHolder {

        ImageView thumbnail, banner, lock, delete;
        TextView title, description, info;
        Button addButton;
        OnItemViewClickListener addButtonClickListener;
        View lastView, firstView;

        LinearLayout channel;
        LottieAnimationView lottie;

        public ChannelHolder(View itemView) {
            super(itemView);
        }

        public void setOnAddButtonClickListener(OnItemViewClickListener listener) {
            addButtonClickListener = listener;
            if (listener != null && addButton != null) {
                // Wired only if the layout has button_add; getAdapterPosition() is -1
                // (NO_POSITION) while the holder has no bound position, which the range check in
                // the handler rejects.
                addButton.setOnClickListener(v -> addButtonClickListener.onItemViewClick(getAdapterPosition(), this));
            }
        }
    }


    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ChannelHolder holder = new ChannelHolder(view);
        // Any lookup returns null when the layout lacks that id; binding null-checks lottie, info,
        // description, lock, delete, addButton and the first and last views before use.
        holder.firstView = holder.fv(R.id.view_first);
        holder.lastView = holder.fv(R.id.view_last);

        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.banner = holder.fv(R.id.image_banner);
        holder.lock = holder.fv(R.id.image_lock);
        holder.delete = holder.fv(R.id.image_delete);

        holder.title = holder.fv(R.id.text_title);
        holder.description = holder.fv(R.id.text_description);
        holder.info = holder.fv(R.id.text_info);
        holder.addButton = holder.fv(R.id.button_add);
        holder.channel = holder.fv(R.id.layout_channel);
        holder.lottie = holder.fv(R.id.lottie);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // Ignores clicks whose position is no longer inside the list, or -1.
                if (listener != null && position >= 0 && items.size() > position) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                return false;
            }
        });

        holder.setOnAddButtonClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // Uses the same range check as the cell click; the cast below requires the
                // listener to be a ChannelAdapterListener.
                if (listener != null && position >= 0 && items.size() > position) {
                    ((ChannelAdapterListener)listener).onAddButtonClicked(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                return false;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        ChannelItem channelItem = items.get(position);

        if (holder.lottie != null) {
            boolean lottieVisible = false;
            // equalsIgnoreCase is called on the id, so every item needs a non-null channel id. A
            // match picks one of four animations at random; otherwise the channel layout is shown
            // and the animation hidden.
            if (channelItem.getChannelId().equalsIgnoreCase("id_channel_lottie")) {
                Random random = new Random();
                int index = random.nextInt(4);
                holder.lottie.setAnimation(lotties[index]);
                lottieVisible = true;
            }
            holder.channel.setVisibility(lottieVisible ? View.GONE : View.VISIBLE);
            holder.lottie.setVisibility(lottieVisible ? View.VISIBLE : View.GONE);

            // Animation rows return early, so the title, images, icons and spacer views below keep
            // whatever the recycled holder last showed.
            if (lottieVisible) {
                holder.lottie.playAnimation();
                // Loops the animation for up to 10000 repeats.
                holder.lottie.setRepeatCount(10000);
                return;
            }
        }

        holder.title.setText(channelItem.getChannelTitle());
        if (holder.info != null) {
            String infoString;
            // Subscribers plus a positive video count use format_info. With subscribers "1.2K" and
            // count 0, format_subscribers is used. With empty subscribers and count 35,
            // format_video_count is used. With neither, the channel etag is shown.
            if (!TextUtils.isEmpty(channelItem.getChannelSubscribers()) && channelItem.getChannelVideoCount() > 0) {
                infoString = String.format(context.getString(R.string.format_info), channelItem.getChannelSubscribers(), channelItem.getChannelVideoCount());
            } else {
                if (!TextUtils.isEmpty(channelItem.getChannelSubscribers())) {
                    infoString = String.format(context.getString(R.string.format_subscribers), channelItem.getChannelSubscribers());
                } else {
                    infoString = "";
                }
                if (channelItem.getChannelVideoCount() > 0) {
                    infoString = String.format(context.getString(R.string.format_video_count), channelItem.getChannelVideoCount());
                }
                if (TextUtils.isEmpty(infoString)) {
                    infoString = channelItem.getChannelEtag();
                }
            }
            holder.info.setText(infoString);
            // Hidden when the final string is empty, including when the etag fallback is empty.
            holder.info.setVisibility(TextUtils.isEmpty(infoString) ? View.GONE : View.VISIBLE);
        }

        if (holder.description != null)
            holder.description.setText(channelItem.getChannelDescription());

        // 썸네일
        if (channelItem.getChannelId().equalsIgnoreCase("id_channel_add")) {
            holder.thumbnail.setImageResource(R.drawable.ic_add_circle_color_120);
        } else {
            // A new random placeholder is picked on every bind, for both empty thumbnails and
            // Glide's loading placeholder.
            Random random = new Random();
            int index = random.nextInt(4);

            int placeHolder = thumbnails[index];

            if (TextUtils.isEmpty(channelItem.getChannelThumbnail())) {
                holder.thumbnail.setImageResource(placeHolder);
            } else {
                Glide.with(context)
                        .load(channelItem.getChannelThumbnail())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(placeHolder)
                        .into(new BitmapImageViewTarget(holder.thumbnail) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Replaces Glide's default bitmap set with a circular drawable
                                // built from the loaded bitmap.
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.thumbnail.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }


        // 배너
        int bannerPlaceHolder = R.drawable.img_card_search_376;
        // Tablets use img_card_search_376 and other devices img_card_search_220, both as the
        // empty-banner image and as the loading placeholder.
        if (!Util.isTablet(context)) {
            bannerPlaceHolder = R.drawable.img_card_search_220;
        }

        if (channelItem.getChannelId().equalsIgnoreCase("id_channel_add")) {
            holder.banner.setImageResource(bannerPlaceHolder);
        } else {
            if (holder.banner != null) {
                if (TextUtils.isEmpty(channelItem.getChannelBanner())) {
                    holder.banner.setImageResource(bannerPlaceHolder);
                } else {
                    Glide.with(context)
                            .load(channelItem.getChannelBanner())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(bannerPlaceHolder)
                            .into(new BitmapImageViewTarget(holder.banner) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    // A 10 dp corner radius is converted to pixels so the rounding
                                    // looks the same across screen densities.
                                    circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(10f, context));
                                    holder.banner.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
            }
        }

        if (holder.lock != null) {
            // The lock shows only for cut-off channels outside delete mode, so in delete mode the
            // delete icon appears instead.
            holder.lock.setVisibility(channelItem.isChannelCutOff() && !deleteMode ? View.VISIBLE : View.GONE);
        }

        if (holder.delete != null) {
            holder.delete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        }

        if (holder.addButton != null) {
            // Added channels get the added background and a disabled button, so the add click can
            // only fire for channels not yet added.
            holder.addButton.setBackgroundResource(channelItem.isChannelAdded() ? R.drawable.background_channel_added : R.drawable.ripple_effect_orange_round);
            holder.addButton.setEnabled(!channelItem.isChannelAdded());
        }

        if (holder.firstView != null) {
            // Spacer views appear only on the first and the last rows.
            holder.firstView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        if (holder.lastView != null) {
            holder.lastView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void setDeleteMode(boolean delete) {
        deleteMode = delete;
        // Needs a full refresh because every row's lock and delete visibility depends on the mode.
        notifyDataSetChanged();
    }
    public boolean isDeleteMode() { return deleteMode; }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not channels, so they shift when items are inserted or removed.
        return position;
    }
}
