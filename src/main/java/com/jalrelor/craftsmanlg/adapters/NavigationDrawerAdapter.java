/*
 * Fills the drawer's RecyclerView with one title row per NavDrawerItem. Rows follow list order, so
 * an item's index in the list is its adapter position. The list is held by reference.
 */
package com.jalrelor.craftsmanlg.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.model.NavDrawerItem;
import com.jalrelor.craftsmanlg.util.Utility;

import java.util.List;

/**
 * Shows the drawer menu titles. Taps are picked up by the RecyclerTouchListener FragmentDrawer adds.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
    private List<NavDrawerItem> data;
    private Context ctx;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.ctx = context;
        this.data = data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_nav_title);
            // The font is set once per holder at creation, and recycled rows keep it.
            Utility.applyTekoRegular(ctx, tvTitle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation_drawer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title is rewritten on each bind, so a recycled row shows only its current item.
        holder.tvTitle.setText(data.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
