package com.lanrinex.videoglancer.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrinex.videoglancer.ImageLoader;
import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.VideoUtils;
import com.lanrinex.videoglancer.persistence.PlaybackRecord;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists playback records with thumbnail, title, duration, size and last-update time. A tap and a
 * long press each pass the record to the listener.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    private Context context;
    private List<PlaybackRecord> videos = new ArrayList<>();
    private VideoListener listener;
    /**
     * One Date and one SimpleDateFormat are reused for every bind. SimpleDateFormat is not
     * thread-safe, so both must stay on the thread that binds rows.
     */
    private Date date = new Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public interface VideoListener {
        void onVideoClick(PlaybackRecord video);
        void onVideoLongClick(PlaybackRecord video);
    }

    public VideoAdapter(Context context, VideoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        PlaybackRecord video = videos.get(position);
        ImageLoader.with(context)
                .load(video.getUrl())
                .placeholder(R.drawable.ic_film_strip)
                .error(R.drawable.ic_film_strip)
                .into(holder.thumbnailView);
        holder.titleView.setText(video.getTitle());
        // A duration of -1 or 0 counts as unknown. The row shows the placeholder text, and
        // verifyVideo tries to read the value from the file.
        if (video.getDuration() == -1 || video.getDuration() == 0) {
            verifyVideo(video, position);
            holder.durationView.setText(R.string.video_duration_unknown);
        } else {
            holder.durationView.setText(VideoUtils.formatDuration(video.getDuration()));
        }
        holder.sizeView.setText(VideoUtils.formatFileSize(video.getSize()));
        // getUpdatedAt() is taken as epoch milliseconds, which is the unit Date.setTime expects.
        date.setTime(video.getUpdatedAt());
        holder.dateView.setText(dateFormat.format(date));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        TextView dateView;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap before an updated list is laid out has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onVideoClick(videos.get(getAdapterPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onVideoLongClick(videos.get(getAdapterPosition()));
                    }
                    return true;
                }
            });
        }
    }

    public void clear() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void addVideos(List<PlaybackRecord> list) {
        videos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clearing first and then going through addVideos ends in a single full refresh.
     */
    public void setVideos(List<PlaybackRecord> list) {
        videos.clear();
        addVideos(list);
    }

    // Drops records whose file is gone and reads the missing duration from the file
    private void verifyVideo(final PlaybackRecord videoRecord, final int position) {
        File file = new File(videoRecord.getUrl());
        // The existence check runs on every bind of a row whose duration is still unknown.
        if (!file.exists()) {
            // Removed on a later turn of the loop, as the list may not change while rows are laid
            // out; by then the record may have moved or the list been replaced.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int index = videos.indexOf(videoRecord);
                    if (index >= 0) {
                        videos.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else {
            // This is checked again so the method leaves records that already have a value
            // untouched.
            if (videoRecord.getDuration() == -1
                    || videoRecord.getDuration() == 0) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // Metadata is read on the calling thread. METADATA_KEY_DURATION is in
                // milliseconds, e.g. "125000" for 2:05.
                try {
                    mediaMetadataRetriever.setDataSource(videoRecord.getUrl());
                    String timeStr = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing or empty value leaves the duration unchanged, so the row stays
                    // unknown and is checked again on its next bind. So does a file the retriever
                    // cannot read, or a value that is not a number.
                    if (!TextUtils.isEmpty(timeStr)) {
                        videoRecord.setDuration(Long.parseLong(timeStr));
                        // The change is posted 500 ms later on this thread's looper, so it is not
                        // announced while the row is still being bound.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(position);
                                    }
                                },
                                500);
                    }
                } catch (RuntimeException e) {
                    // The row keeps its unknown duration.
                } finally {
                    // Releases the retriever's native resources, whether the read succeeded or not.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        // release() declares IOException from API 29 on; there is nothing to retry.
                    }
                }
            }
        }
    }
}
