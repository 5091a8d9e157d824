/*
 * Shows a read-only, numbered list of marks: each row has its position number, its time formatted
 * by formatDuration, and its note. setMarks replaces the contents and asks for a full rebind.
 * Holders expose their views through getters, and binding sets them from the mark at each
 * position.
 */
package com.lanrinex.videoglancer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.VideoUtils;
import com.lanrinex.videoglancer.persistence.Mark;

import java.util.ArrayList;
import java.util.List;

public final class MarkDetailAdapter extends RecyclerView.Adapter<MarkDetailAdapter.MarkDetailHolder> {

    /**
     * Final, so the same list object is emptied and refilled by setMarks rather than swapped.
     */
    private final ArrayList<Mark> marks = new ArrayList<>();

    @Override
    public MarkDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mark_detail, parent, false);
        return new MarkDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(MarkDetailHolder holder, int position) {

        // The number comes from the row position, not from the mark, so it always follows the
        // current order; the first row shows "1".
        holder.getNumberView().setText(String.valueOf(position + 1));
        holder.getTimeView().setText(
                VideoUtils.formatDuration(marks.get(position).getTime()));
        // The note is set as it is, with no handling for an empty value.
        holder.getNoteView().setText(marks.get(position).getNote());
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    public final void setMarks(List<Mark> list) {
        marks.clear();
        marks.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the number, time and note views, looked up once when the holder is created.
     */
    public final class MarkDetailHolder extends RecyclerView.ViewHolder {
        private final TextView numberView;
        private final TextView timeView;
        private final TextView noteView;

        public final TextView getNumberView() {
            return numberView;
        }

        public final TextView getTimeView() {
            return timeView;
        }

        public final TextView getNoteView() {
            return noteView;
        }

        public MarkDetailHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_mark_num);
            numberView = textView;
            TextView textView2 = (TextView) itemView.findViewById(R.id.tv_mark_time);
            timeView = textView2;
            TextView textView3 = (TextView) itemView.findViewById(R.id.tv_mark_note);
            noteView = textView3;
            // Rows take clicks but do nothing with them
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                }
            });
        }
    }
}
