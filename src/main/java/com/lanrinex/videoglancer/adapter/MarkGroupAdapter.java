/*
 * Lists mark groups. Each row shows the group's name, its location and URL only when they are
 * present, its mark count, and a background that alternates between two colours. setGroups
 * replaces the contents and asks for a full rebind. A tap hands the group at the row's current
 * position to the MarkGroupListener. Both colours are read from resources once, in the
 * constructor, and reused on every bind.
 */
package com.lanrinex.videoglancer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;
import com.lanrinex.videoglancer.persistence.MarkGroup;
import com.lanrinex.videoglancer.util.CommonUtilsKt;

import java.util.ArrayList;
import java.util.List;

public final class MarkGroupAdapter extends RecyclerView.Adapter<MarkGroupAdapter.MarkGroupHolder> {

    private final MarkGroupListener listener;
    /**
     * Final; setGroups empties and refills this same list.
     */
    private final ArrayList<MarkGroup> groups;
    /**
     * Colours for even and odd rows, resolved once so a bind does no resource lookup.
     */
    private final int defaultColor;
    private final int darkColor;

    public MarkGroupAdapter(Context context,
                            MarkGroupListener listener) {
        this.groups = new ArrayList();
        // Uses ContextCompat so the colour is read the same way on every API level.
        this.defaultColor = ContextCompat.getColor(context, R.color.bg_default);
        this.darkColor = ContextCompat.getColor(context, R.color.bg_dark);
        this.listener = listener;
    }

    @Override
    public MarkGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mark_group, parent, false);
        return new MarkGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(MarkGroupHolder holder, int position) {
        holder.getGroupNameView().setText(this.groups.get(position).getName());
        // When the location is not empty, its title and value views are both shown and the value
        // is filled; otherwise both are hidden. Because each bind sets them one way or the other,
        // a recycled row never keeps another group's location.
        if (this.groups.get(position).getLocation().length() > 0) {
            CommonUtilsKt.show(holder.getTitleLocationView());
            CommonUtilsKt.show(holder.getLocationView());
            holder.getLocationView()
                    .setText(this.groups.get(position).getLocation());
        } else {
            CommonUtilsKt.hide(holder.getTitleLocationView());
            CommonUtilsKt.hide(holder.getLocationView());
        }

        // The URL works the same way as the location: its title and value are shown as a pair when
        // the URL has text and hidden together when it is empty.
        if (this.groups.get(position).getUrl()
                .length() > 0) {
            CommonUtilsKt.show(holder.getTitleUrlView());
            CommonUtilsKt.show(holder.getUrlView());
            holder.getUrlView().setText(this.groups.get(position).getUrl());
        } else {
            CommonUtilsKt.hide(holder.getTitleUrlView());
            CommonUtilsKt.hide(holder.getUrlView());
        }

        // The count is converted to text first; a bare int passed to setText would be read as a
        // string resource id.
        holder.getMarkCountView()
                .setText(String.valueOf(this.groups.get(position).getCount()));
        // Even positions get the default colour and odd positions the dark one, so rows 0 and 2
        // are default and rows 1 and 3 are dark. Both branches set a colour, so a recycled row is
        // always recoloured.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(this.defaultColor);
        } else {
            holder.itemView.setBackgroundColor(this.darkColor);
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    public final void setGroups(List<MarkGroup> list) {
        this.groups.clear();
        this.groups.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the six text views of a group row, looked up once; binding reaches them through the
     * getters.
     */
    public final class MarkGroupHolder extends RecyclerView.ViewHolder {
        private final TextView titleLocationView;
        private final TextView titleUrlView;
        private final TextView groupNameView;
        private final TextView locationView;
        private final TextView urlView;
        private final TextView markCountView;

        public final TextView getTitleLocationView() {
            return this.titleLocationView;
        }

        public final TextView getTitleUrlView() {
            return this.titleUrlView;
        }

        public final TextView getGroupNameView() {
            return this.groupNameView;
        }

        public final TextView getLocationView() {
            return this.locationView;
        }

        public final TextView getUrlView() {
            return this.urlView;
        }

        public final TextView getMarkCountView() {
            return this.markCountView;
        }

        public MarkGroupHolder(View itemView) {
            super(itemView);
            TextView tv_title_location = (TextView) itemView.findViewById(R.id.tv_title_location);
            this.titleLocationView = tv_title_location;
            TextView tv_title_url = (TextView) itemView.findViewById(R.id.tv_title_url);
            this.titleUrlView = tv_title_url;
            TextView tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            this.groupNameView = tv_group_name;
            TextView tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            this.locationView = tv_location;
            TextView tv_url = (TextView) itemView.findViewById(R.id.tv_url);
            this.urlView = tv_url;
            TextView tv_mark_count = (TextView) itemView.findViewById(R.id.tv_mark_count);
            this.markCountView = tv_mark_count;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A tap before an updated list is laid out has no position and is ignored.
                    if (MarkGroupAdapter.MarkGroupHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Reads the group from the shared list at the holder's current position,
                        // so a tap follows any reorder that has been laid out.
                        listener.onGroupClick(groups.get(MarkGroupAdapter.MarkGroupHolder.this.getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Receives the MarkGroup of the row that was tapped.
     */
    public interface MarkGroupListener {
        void onGroupClick(MarkGroup group);
    }
}
