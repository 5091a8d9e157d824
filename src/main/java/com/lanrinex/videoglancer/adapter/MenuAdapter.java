/*
 * Feeds a ListView menu: a header row at position 0, then one row for each string item. getView
 * inflates the right layout for the position and keeps a holder in the view's tag, so a reused
 * view skips the lookup. Item rows show items[position - 1].
 */
package com.lanrinex.videoglancer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrinex.videoglancer.R;

public class MenuAdapter extends BaseAdapter {

    private String[] items;

    private class MenuViewHolder {
        TextView nameView;
    }

    public MenuAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The header row comes before the items.
        return items.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header and the item rows are two view types, so a list never hands one's view to the
     * other.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header type and every other position is the item type.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new MenuViewHolder();
            // Only item rows look up a name view; the header's holder keeps nameView null.
            if (position == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_top_row,
                        parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row,
                        parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.menu_name);
            }
            // The holder is stored even for the header, so the cast on reuse always finds a
            // MenuViewHolder.
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null name view marks the header, which has no text to set.
        if (holder.nameView != null) {
            // The header shifts the items by one, so position 1 shows items[0].
            holder.nameView.setText(items[position - 1]);
        }
        return view;
    }
}
