/*
 * Binds a list of VideoItem rows into recycled holders, with one row highlighted and an optional
 * lock mode. onCreateViewHolder inflates the layout id given to the constructor, looks up each
 * optional view once and wires row clicks to the listener. onBindViewHolder then fills only the
 * views that the layout actually has. The current index and lock mode are adapter-wide state:
 * their setters redraw every row, and the next bind reads them.
 */
package io.tm.kids.stream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.tm.kids.stream.R;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.VideoItem;

import java.util.ArrayList;

public class VideoAdapter extends ReSelectableAdapter<VideoItem, VideoAdapter.VideoHolder>{


    private Context context;
    private ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Position of the highlighted row; -1 matches no position, so no title is blue until
     * setCurrentIndex is called.
     */
    private int current = -1;

    /**
     * When true, rows lose the ripple background and show the lock icon.
     */
    private boolean lockMode = false;


    public VideoAdapter(Context context, int layoutId, ArrayList<VideoItem> list, VideoAdapterListener listener) {
        super(layoutId, list, context);
        this.context = context;
        // items is the same list object passed to the superclass, so both read the same rows by
        // position.
        this.items = list;
        this.listener = listener;

        setSelectMode(CHOICE_SINGLE);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item that moves gets a new id and a new item at an old
        // position takes the old id.
        return position;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoItem video = items.get(position);
        if (holder.root != null) {
            // Reset on every bind because holders are reused: without it a row bound in lock mode
            // would keep the transparent background after lock mode ends.
            holder.root.setBackgroundResource(lockMode ? R.color.transparent : R.drawable.ripple_effect_main_transparent);
        }
        if (holder.title != null) {
            holder.title.setText(video.getTitle());
            // Only the row at current gets the blue title; every other row is set back to white,
            // which clears a highlight a recycled holder may still carry.
            holder.title.setTextColor(ContextCompat.getColor(context,position == current ? R.color.blue_a100 : R.color.white_a100 ));
        }
        if (holder.hTitle != null) {
            holder.hTitle.setText(video.getTitle());
        }

        if (holder.totalText != null) {
            long total = video.getViewTime();
            // View times under 1000 are raised to 1000 before formatting, so e.g. 0 and 400 are
            // both formatted as 1000.
            if (total < 1000L) {
                total = 1000L;
            }
            String ts = Util.convertToStringTime(total);
            holder.totalText.setText(ts);
        }
        if (holder.thumbnail != null) {
            // TextUtils.isEmpty covers both null and "", and no Glide request is made for either;
            // a request left from the row this holder showed before is cleared.
            if (TextUtils.isEmpty(video.getThumbnail())) {
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setImageResource(R.drawable.img_empty_video_146);
            } else {
                Glide.with(context)
                        .load(video.getThumbnail()).asBitmap().centerCrop()
                        .placeholder(R.drawable.img_empty_video_146)
                        .into(new BitmapImageViewTarget(holder.thumbnail) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                // A corner radius of 0 keeps the image square; the rounded
                                // drawable only wraps the decoded bitmap.
                                circularBitmapDrawable.setCornerRadius(0f);
                                holder.thumbnail.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }
        if (holder.roundThumbnail != null) {
            // Same handling as the square thumbnail, with a different empty image and 10 dp
            // corners converted to pixels for the screen density.
            if (TextUtils.isEmpty(video.getThumbnail())) {
                Glide.clear(holder.roundThumbnail);
                holder.roundThumbnail.setImageResource(R.drawable.img_empty_video_156);
            } else {
                Glide.with(context)
                        .load(video.getThumbnail()).asBitmap().centerCrop()
                        .placeholder(R.drawable.img_empty_video_156)
                        .into(new BitmapImageViewTarget(holder.roundThumbnail) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(10.0f, context));
                                holder.roundThumbnail.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }

        if (holder.checkImage != null) {
            // The check icon shows only once the view count is above zero; completed views get the
            // blue icon, the rest the white one.
            boolean isVisible = video.getViewCount() > 0;
            holder.checkImage.setVisibility(isVisible ? ImageView.VISIBLE : ImageView.GONE);
            if (isVisible) {
                holder.checkImage.setImageResource(video.isViewComplete() ? R.drawable.ic_check_done_all_blue_24 : R.drawable.ic_check_done_white_24);
            }
        }
        if (holder.mask != null) {
            holder.mask.setScaleType(ImageView.ScaleType.FIT_XY);
            // The mask drawable follows the device class, with tablets getting the larger image.
            holder.mask.setImageResource(Util.isTablet(context) ? R.drawable.ic_mask_rect_blue_220 : R.drawable.ic_mask_rect_blue_146);
        }
        if (holder.time != null) {
            if (!TextUtils.isEmpty(video.getDate())) {
                String date = video.getDate();
                // A colon at index 1 means a one-digit leading field, which gets a leading zero:
                // "5:30" becomes "05:30", while "12:30" is left as is.
                if (date.indexOf(":") == 1) {
                    date = "0" + date;
                }
                holder.time.setText(date);
            } else {
                // Cleared explicitly so a reused holder does not keep the previous row's date.
                holder.time.setText("");
            }
        }
        if (holder.lock != null) {
            holder.lock.setVisibility(lockMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false because the list attaches the row view itself.
        VideoHolder holder = new VideoHolder(inflater.inflate(layoutId, parent, false));

        // Every one of these fields is null-checked in onBindViewHolder, so a layout may leave out
        // any of these views.
        holder.root = holder.fv(R.id.item_video_layout_root);
        holder.roundThumbnail = holder.fv(R.id.image_thumbnail_round);
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.title = holder.fv(R.id.text_title);
        holder.hTitle = holder.fv(R.id.text_history_title);
        holder.totalText = holder.fv(R.id.text_total);
        holder.checkImage = holder.fv(R.id.image_check);
        holder.mask = holder.fv(R.id.image_mask);
        holder.time = holder.fv(R.id.text_time);
        holder.lock = holder.fv(R.id.image_lock);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public boolean onItemViewLongClick(int pos, ReAbstractViewHolder holder) {
                // Long clicks are not consumed.
                return false;
            }

            @Override
            public void onItemViewClick(int pos, ReAbstractViewHolder holder) {
                // The checks skip clicks on positions that no longer exist in the list, or -1 while
                // the row is removed or not yet laid out.
                if (listener != null && pos >= 0 && items.size() > pos) {
                    listener.OnItemClick(pos, items.get(pos));
                }
            }
        });

        return holder;
    }

    public class VideoHolder extends ReAbstractViewHolder{
        LinearLayout root;
        ImageView thumbnail;
        ImageView roundThumbnail;
        TextView title;
        TextView hTitle;
        TextView totalText;
        ImageView checkImage;
        ImageView mask;
        TextView time;
        ImageView lock;

        public VideoHolder(View itemView) {
            super(itemView);
        }
    }

    public void setCurrentIndex(int index) {
        current = index;
        // Rebinds every row so both the previously highlighted title and the new one are
        // recolored.
        notifyDataSetChanged();
    }

    public boolean isLockMode() {
        return lockMode;
    }

    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
        // Rebinds every row so backgrounds and lock icons change together.
        notifyDataSetChanged();
    }

    /**
     * Adds no methods; it fixes the item type of the generic click listener to VideoItem.
     */
    public interface VideoAdapterListener extends ReAdapter.ReOnItemClickListener<VideoItem> {

    }
}
