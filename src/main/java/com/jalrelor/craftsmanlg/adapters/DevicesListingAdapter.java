/*
 * RecyclerView adapter that lists devices and adds one trailing "ADD PRODUCT" row, so its count is
 * one more than the size of the device list. Device rows show the upper-cased name, or a default
 * name string, and the product avatar loaded through Universal Image Loader with placeholders and
 * caching. Every row, the add row included, calls the shared ClickListener with its adapter
 * position. Callers tell the add row apart because its position equals the device count.
 */
package com.jalrelor.craftsmanlg.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.interfaces.ClickListener;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DevicesListingAdapter
        extends RecyclerView.Adapter<DevicesListingAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the list it is given; the list is read directly, not
     * copied.
     */
    private List<Device> devices = new ArrayList<>();
    private Context ctx;
    private Utility utility;
    private ClickListener clickListener;
    private DisplayImageOptions postImageOptions;
    private ImageLoader imageLoader;

    public DevicesListingAdapter(Context context,
                                 List<Device> devices,
                                 final ClickListener clickListener) {
        this.ctx = context;
        this.devices = devices;
        this.clickListener = clickListener;
        utility = new Utility(ctx);

        imageLoader = ImageLoader.getInstance();
        // The placeholder shows while loading, on failure and for an empty URI.
        // resetViewBeforeLoading clears a recycled image first, and loaded images are kept in the
        // memory and disk caches.
        postImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder)
                .build();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgDevice;
        public TextView tvName;
        public LinearLayout rootLayout;

        public ViewHolder(View view) {
            super(view);
            imgDevice = view.findViewById(R.id.img_device);
            tvName = view.findViewById(R.id.tv_name);
            rootLayout = view.findViewById(R.id.root);
            // The font helper is given the row's root view once per holder, not on each bind.
            Utility.applyTekoRegular(ctx, view.findViewById(R.id.root));
        }
    }

    @Override
    public DevicesListingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer_device, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Utility.log("inflate: ", String.valueOf(position));
        // The extra last row is the "add product" entry
        if (position >= devices.size()) {
            holder.tvName.setText("ADD PRODUCT");
            // A recycled holder may still be loading a device image into this view.
            imageLoader.cancelDisplayTask(holder.imgDevice);
            holder.imgDevice.setImageResource(R.drawable.ic_add_buttton);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reports the position captured when the row was bound.
                    clickListener.onClick(v, position);
                }
            });
        } else {
            final Device d = devices.get(position);
            // Falls back to the default name string when Utility.stringsValidater rejects the
            // device name.
            if (Utility.stringsValidater(d.getName())) {
                holder.tvName.setText(d.getName().toUpperCase());
            } else {
                holder.tvName.setText(ctx.getString(R.string.db_default_tractor_name));
            }

            // Loads into the same ImageView that the add row uses for its icon; the placeholder
            // shows until the avatar arrives.
            imageLoader.displayImage(d.getProduct().getAvatar(),
                    holder.imgDevice,
                    postImageOptions);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the add row.
        return devices.size() + 1;
    }
}
