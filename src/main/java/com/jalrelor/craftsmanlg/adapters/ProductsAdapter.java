/*
 * Shows parts in a RecyclerView and binds each row's name. Each row's image is loaded through the
 * shared ImageLoader, using one set of display options built in the constructor. Each bind
 * attaches a new click listener that reports the row's position to the supplied ClickListener. The
 * ImageLoader singleton has to be initialised before rows bind, and LGApplication does this in
 * onCreate.
 */
package com.jalrelor.craftsmanlg.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.interfaces.ClickListener;
import com.jalrelor.craftsmanlg.realm.Part;
import com.jalrelor.craftsmanlg.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists parts with their image and name. A tap on a row goes to the ClickListener with its position.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    private List<Part> parts;
    private Context ctx;
    private ClickListener clickListener;
    private DisplayImageOptions postImageOptions;
    private ImageLoader imageLoader;

    public ProductsAdapter(Context context, List<Part> parts, ClickListener clickListener) {
        this.ctx = context;
        this.parts = parts;
        this.clickListener = clickListener;

        imageLoader = ImageLoader.getInstance();
        // The placeholder covers loading, failure and empty URLs, and the view is reset first, so
        // a recycled row never shows the previous part's image while the new one loads. Loaded
        // images are cached in memory and on disk.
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
        public ImageView imgPart;
        public TextView tvName;
        public View rootLayout;

        public ViewHolder(View view) {
            super(view);
            imgPart = view.findViewById(R.id.img_part);
            tvName = view.findViewById(R.id.tv_part_name);
            rootLayout = view;
            Utility.applyArial(ctx, tvName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Part part = parts.get(position);
        holder.tvName.setText(part.getName());
        // An empty image URL shows the placeholder through showImageForEmptyUri.
        imageLoader.displayImage(part.getImageUrl(), holder.imgPart, postImageOptions);
        // Replaced on every bind so a recycled row reports the position it was last bound to, not
        // the one it was created for.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return parts.size();
    }
}
