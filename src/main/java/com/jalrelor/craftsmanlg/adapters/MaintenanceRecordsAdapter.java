/*
 * Binds each maintenance record's checkpoint name and message into an inflated row for a
 * RecyclerView. The list is kept by reference, not copied, so the row count and contents follow
 * that list at bind time.
 */
package com.jalrelor.craftsmanlg.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse;
import com.jalrelor.craftsmanlg.util.Utility;

import java.util.List;

/**
 * Lists maintenance records, each with its checkpoint name and the server's message for it.
 */
public class MaintenanceRecordsAdapter extends RecyclerView.Adapter<MaintenanceRecordsAdapter.ViewHolder> {
    private List<DeviceMaintenanceCheckpointResponse> records;
    private Context ctx;

    public MaintenanceRecordsAdapter(Context context, List<DeviceMaintenanceCheckpointResponse> records) {
        this.ctx = context;
        this.records = records;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvMessage;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_record_name);
            tvMessage = view.findViewById(R.id.tv_record_message);
            // Fonts are applied once when a holder is created, not on each bind, since a recycled
            // row keeps its typefaces.
            Utility.applyTekoRegular(ctx, tvName);
            Utility.applyArial(ctx, tvMessage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_maintenance_record, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both texts are replaced on every bind, so a recycled row never shows an earlier record's
        // name or message.
        DeviceMaintenanceCheckpointResponse record = records.get(position);
        holder.tvName.setText(record.getName());
        holder.tvMessage.setText(record.getMessage());
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return records.size();
    }
}
