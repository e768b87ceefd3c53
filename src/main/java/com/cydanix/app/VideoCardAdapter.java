/*
 * Binds a list of VideoItem records to item_video cards in a RecyclerView. While setScrolling
 * marks a scroll in progress, each bind clears the thumbnail instead of loading it, and the switch
 * back to idle rebinds every card so the images load. A click passes the bound item and the
 * holder's current position to the ItemClickListener. On tablets, each holder shrinks its
 * thumbnail box and title once, when it is created.
 */
package com.cydanix.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.app2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceUtils;
import unnamed.ImageLoader;
import unnamed.ItemClickListener;
import unnamed.ViewStyler;

public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.ViewHolder> {

    /**
     * Holds the list passed to setItems itself, not a copy, so a caller that later changes that
     * list also changes what is shown.
     */
    private List<VideoItem> items = new ArrayList<>();
    private ItemClickListener clickListener;
    private boolean isScrolling = false;

    public VideoCardAdapter(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoItem item = items.get(position);

        // 图片加载 - 滑动中跳过图片加载
        if (!isScrolling) {
            ImageLoader.load(holder.thumb, item.pic);
        } else {
            holder.thumb.setTag(null); // 重置Tag
            // Clearing the drawable keeps a recycled card from showing the previous item's
            // picture.
            holder.thumb.setImageDrawable(null);
        }

        // 文字内容
        holder.name.setText(item.name != null ? item.name : "");
        holder.note.setText(item.note != null ? item.note : "");

        // The type label is hidden when the type is null or empty and made visible again on a
        // later bind, because holders are reused.
        String typeText = item.type != null ? item.type : "";
        if (typeText.isEmpty()) {
            holder.type.setVisibility(View.GONE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setText(typeText);
        }

        ViewStyler.applyStyle(holder.itemView);

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The item is fixed at bind time, while the position is read at click time and can
                // be NO_POSITION if the card is being removed.
                clickListener.onItemSelected(item, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<VideoItem> newItems) {
        items = newItems != null ? newItems : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addItems(List<VideoItem> more) {
        if (more == null || more.isEmpty()) return;
        // The inserted range starts at the old size: adding 20 items to 20 notifies positions 20
        // to 39.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public VideoItem getItem(int position) {
        // A position out of range returns null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    /**
     * 设置滚动状态，用于控制图片加载
     */
    public void setScrolling(boolean scrolling) {
        // Repeated calls with the same state do nothing, so only a change to idle triggers the
        // full rebind.
        if (this.isScrolling == scrolling) return;
        this.isScrolling = scrolling;
        if (!scrolling) {
            // 停止滚动时，重新加载所有图片
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        TextView note;
        TextView type;
        View thumbBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            name = itemView.findViewById(R.id.tv_name);
            note = itemView.findViewById(R.id.tv_note);
            type = itemView.findViewById(R.id.tv_type);
            thumbBox = itemView.findViewById(R.id.thumb_box);

            // 平板上缩小卡片尺寸，手机端保持不变
            if (thumbBox != null && DeviceUtils.isTablet(itemView.getContext())) {
                float density = itemView.getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams tp = thumbBox.getLayoutParams();
                // On tablets the thumbnail box is 100dp tall; the title padding set below is in
                // raw pixels, not dp.
                tp.height = (int) (100 * density);
                thumbBox.setLayoutParams(tp);
                name.setMaxLines(1);
                name.setTextSize(11);
                name.setPadding(4, 2, 4, 2);
            }
        }
    }
}
