/*
 * A RecyclerView adapter that shows each string of the given list as one tag chip inflated from
 * item_tag. It keeps the list by reference, so the item count and bound texts follow whatever that
 * list holds when the RecyclerView asks.
 */
package com.EvneNor.Far_Cry6_wallpaper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.EvneNor.Far_Cry6_wallpaper.R;

import java.util.ArrayList;

public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final ArrayList<String> arrayListTags;

    public AdapterTags(Context context, ArrayList<String> arrayListTags) {
        this.context = context;
        this.arrayListTags = arrayListTags;
    }

    /**
     * Looks up txt_tag once per inflated view, so binding only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTag;

        public ViewHolder(View view) {
            super(view);
            txtTag = view.findViewById(R.id.txt_tag);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtTag.setText(arrayListTags.get(position));
    }

    @Override
    public int getItemCount() {
        return arrayListTags.size();
    }

}
