/*
 * Binds a list of bookmarks, each row showing the mark's time formatted by formatDuration and its
 * note. setMarks replaces the whole list and asks for a full rebind. The click handlers read the
 * same list at the row's current adapter position.
 */
package com.lanrinex.videoglancer.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.VideoUtils;
import com.lanrinex.videoglancer.callback.BookmarkListener;
import com.lanrinex.videoglancer.persistence.Mark;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists bookmarks. A tap passes the mark to onMarkClick and a long press passes it to onMarkLongClick.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.MarkHolder> {

    private BookmarkListener listener;
    /**
     * The shown marks. setMarks copies the given entries into this list, so later adds or removes
     * on the caller's list do not change what is shown.
     */
    private List<Mark> marks = new ArrayList<>();

    public MarkAdapter(BookmarkListener listener) {
        this.listener = listener;
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mark, parent, false);
        return new MarkHolder(view);
    }

    @Override
    public void onBindViewHolder(MarkHolder holder, int position) {
        Mark mark = marks.get(position);
        // The formatDuration result is turned into a string before it is set as the row text.
        holder.timeView.setText(String.valueOf(
                VideoUtils.formatDuration(mark.getTime())));
        // A null or empty note becomes "", which also clears any note left by a recycled row.
        holder.noteView.setText(TextUtils.isEmpty(mark.getNote()) ? ""
                : mark.getNote());
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    class MarkHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView noteView;

        public MarkHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_mark_time);
            noteView = (TextView) itemView.findViewById(R.id.tv_note);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before an updated list is laid out has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMarkClick(marks.get(getAdapterPosition()));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A tap made before an updated list is laid out has no position and is
                    // ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMarkLongClick(marks.get(getAdapterPosition()));
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /**
     * Clears first, so the list ends up holding exactly the given marks.
     */
    public void setMarks(List<Mark> list) {
        marks.clear();
        marks.addAll(list);
        notifyDataSetChanged();
    }
}
