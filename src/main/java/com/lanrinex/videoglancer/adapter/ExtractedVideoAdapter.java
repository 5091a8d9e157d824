/*
 * Shows extracted videos in a RecyclerView, one row each with a thumbnail, name, duration, quality
 * and format, and a tap hands that row's video to the EntityCallback. Binding, counting and the
 * click handler all read the same list. addVideo, addVideos and clear change the list and then
 * notify the RecyclerView, so rows rebind from its current contents. The stored context is passed
 * to the image loader on every bind.
 */
package com.lanrinex.videoglancer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrinex.videoglancer.ImageLoader;
import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.VideoUtils;
import com.lanrinex.videoglancer.callback.EntityCallback;
import com.lanrinex.videoglancer.persistence.ExtractedVideo;

import java.util.ArrayList;
import java.util.List;

public class ExtractedVideoAdapter extends RecyclerView.Adapter<ExtractedVideoAdapter.ExtractedVideoHolder> {

    private Context context;
    /**
     * The list behind every row; only addVideo, addVideos and clear change it, and each of them
     * notifies the RecyclerView afterwards.
     */
    private List<ExtractedVideo> videos = new ArrayList<>();
    private EntityCallback listener;

    public ExtractedVideoAdapter(Context context, EntityCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ExtractedVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_extracted_video, parent, false);
        return new ExtractedVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(ExtractedVideoHolder holder, int position) {
        ExtractedVideo video = videos.get(position);
        // The thumbnail source is chosen in order: the URL first, then the stored thumbnail value,
        // then the film-strip drawable itself. The film strip also shows while an image loads and
        // when the load fails.
        if (video.getThumbnailUrl() != null) {
            ImageLoader.with(context)
                    .load(video.getThumbnailUrl())
                    .placeholder(R.drawable.ic_film_strip)
                    .error(R.drawable.ic_film_strip)
                    .into(holder.thumbnailView);
        } else if (video.getThumbnail() != null) {
            ImageLoader.with(context)
                    .load(video.getThumbnail())
                    .placeholder(R.drawable.ic_film_strip)
                    .error(R.drawable.ic_film_strip)
                    .into(holder.thumbnailView);
        } else {
            // Loading the drawable outright, rather than skipping the load, replaces any image a
            // recycled row still shows.
            ImageLoader.with(context)
                    .load(R.drawable.ic_film_strip)
                    .into(holder.thumbnailView);
        }
        holder.nameView.setText(video.getName());

        // A null or zero duration shows "..."; any other value is cut to its whole part before
        // formatting, so 12.7 reaches formatTime as 12.
        Double d = video.getDuration();
        if (d == null || d == 0) {
            holder.durationView.setText("...");
        } else {
            holder.durationView.setText(VideoUtils.formatTime(d.longValue()));
        }
        // Quality is chosen in order. A null quality, one containing "unknown", or a YouTube entry
        // shows "...". Otherwise, nonzero width and height show both numbers, so 1280 and 720 give
        // "1280x720". Anything else shows the raw quality string.
        if (video.getVideoQuality() == null
                || video.getVideoQuality().contains("unknown") || video.isYoutube()) {
            holder.qualityView.setText("...");
        } else if (video.getWidth() != 0 && video.getHeight() != 0) {
            holder.qualityView.setText(video.getWidth() + "x" + video.getHeight());
        } else {
            holder.qualityView.setText(video.getVideoQuality());
        }
        // An empty extension shows "..." instead of a blank cell.
        holder.formatView.setText(video.getExt().isEmpty() ? "..." : video.getExt());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up the five row views once per holder, so binding only sets their contents.
     */
    class ExtractedVideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        TextView durationView;
        TextView qualityView;
        TextView formatView;

        ExtractedVideoHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            qualityView = (TextView) itemView.findViewById(R.id.tv_quality);
            formatView = (TextView) itemView.findViewById(R.id.tv_format);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before an updated list is laid out has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onEntity(videos.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Appends at the end and announces only that one position, so the other rows are not rebound;
     * with 3 videos already listed, the new one is announced at index 3.
     */
    public void addVideo(ExtractedVideo video) {
        videos.add(video);
        notifyItemInserted(videos.size() - 1); // notifyItemInserted at the end of list
    }

    /**
     * Appends the whole batch, then asks for a full rebind rather than announcing each insert.
     */
    public void addVideos(List<ExtractedVideo> list) {
        videos.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        videos.clear();
        notifyDataSetChanged();
    }
}
