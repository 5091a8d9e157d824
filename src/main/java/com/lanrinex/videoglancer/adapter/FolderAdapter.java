/*
 * Lists File entries with their names, and for each entry that VideoUtils reports as a folder, a
 * count of the video files directly inside it. A tap hands the File to the FolderClickListener.
 * addFolders appends to the shared list and clear empties it; both ask for a full rebind. The
 * context is kept to read the plural count strings.
 */
package com.lanrinex.videoglancer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    private final FolderClickListener listener;
    private Context context;
    /**
     * The entries shown, in insertion order; read by binding, counting and the click handler.
     */
    private List<File> files = new ArrayList<>();

    public interface FolderClickListener {
        void onFolderClick(File folder);
    }

    public FolderAdapter(Context context, FolderClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_folder, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        File file = files.get(position);
        // A null entry returns before any view is set, so the row keeps whatever it last showed.
        if (file == null) return;

        holder.titleView.setText(file.getName());
        // Type 1 marks a folder, type 2 a video file
        if (VideoUtils.getMediaType(file) == 1) {
            // Only direct children are counted, by name. Subfolders are not searched. A folder
            // that cannot be listed counts no videos.
            int videoCount = 0;
            String[] names = file.list();
            for (String f : names != null ? names : new String[0]) {
                // Each name is judged by VideoUtils from the name alone, without opening the file.
                if (VideoUtils.getMediaTypeFromPath(f) == 2) {
                    // Logs every name that is counted, once per bind of the folder row.
                    Log.i("FolderAdapter check", "file:" + f);
                    videoCount++;
                }
            }
            // The count picks the plural form and also fills the format argument, so the text
            // follows the number; 1 and 5 can use different wording.
            holder.countView.setText(context.getResources().getQuantityString(
                    R.plurals.video_count, videoCount, videoCount));
        } else {
            // Other entries show no count, not one left by a recycled row.
            holder.countView.setText(null);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Finds the title, count and thumbnail views once per holder.
     */
    class FolderHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView countView;

        public FolderHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before an updated list is laid out has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onFolderClick(files.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without removing earlier entries, so call clear first to replace the list.
     */
    public void addFolders(List<File> list) {
        files.addAll(list);
        notifyDataSetChanged();
    }
}
