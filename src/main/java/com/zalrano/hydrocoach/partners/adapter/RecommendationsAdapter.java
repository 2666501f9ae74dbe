/*
 * Binds PartnerItem objects into RecyclerView rows built from the platform's two-line list layout,
 * with the name and description in the two lines. setItems swaps the whole list and redraws it,
 * and each bound row gets a click listener that starts an ACTION_VIEW intent for the item's url.
 */
package com.zalrano.hydrocoach.partners.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.partners.model.PartnerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recommended partner apps, a row each (name and description); a tap opens the app's store page.
 */
public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.Holder> {

    private final List<PartnerItem> items;
    private final Context context;

    public RecommendationsAdapter(List<PartnerItem> items, Context context) {
        // Copies the given list, so later changes to the caller's list don't reach the adapter
        // until setItems is called.
        this.items = new ArrayList<PartnerItem>(items);
        this.context = context;
    }

    public void setItems(PartnerItem[] items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        // Without this full refresh the RecyclerView would keep showing the rows of the old list,
        // since no item-level change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PartnerItem item = items.get(position);
        holder.name.setText(item.name);
        holder.description.setText(item.description);
        // The listener is replaced on every bind because holders are recycled; capturing the item
        // of this position makes a tap open the row's current partner.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(android.R.id.text1);
            description = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
