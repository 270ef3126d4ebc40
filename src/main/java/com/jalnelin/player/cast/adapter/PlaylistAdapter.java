/*
 * Shows CastItem entries as list rows, each with a title, an icon loaded through the shared Volley
 * image loader, and a remove button. Rows are recycled, with a holder kept in the row's tag. A
 * click on a row's remove button looks up the item at that row's position and hands it to
 * onItemRemoved. That method does nothing in this class and is protected, so a subclass can
 * override it.
 */
package com.jalnelin.player.cast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * getCount, getMedia and getView read this field instead of the list given to ArrayAdapter, so
     * the list set by setItems is the one shown.
     */
    private List<CastItem> items = new ArrayList<>();
    private String tag = getClass().getSimpleName();

    public PlaylistAdapter(Context context, List<CastItem> items) {
        super(context, R.layout.vtn_cast_playlist_item, items);
        this.context = context;
        this.items = items;
    }

    public CastItem getMedia(int position) {
        return items.get(position);
    }

    protected void onItemRemoved(CastItem item) {
    }

    /**
     * A null list is ignored. Any other list replaces the current one as is and triggers a redraw.
     */
    public void setItems(List<CastItem> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getMedia(position);
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        View rowView = view;
        PlaylistViewHolder viewHolder;
        if (view == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.vtn_cast_playlist_item, viewgroup, false);
            viewHolder = new PlaylistViewHolder();
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.removeButton = (ImageView) rowView.findViewById(R.id.remove);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) view.getTag();
        }

        CastItem item = getMedia(position);
        viewHolder.title.setText(item.getTitle());


        // The item's URL is passed on unchanged. The layout's image view must be a
        // NetworkImageView, or the cast below throws.
        String imgUrl = item.getIconUrl();
        VolleyManager volleyMgr = VolleyManager.getInstance(context);
        NetworkImageView networkImageView = (NetworkImageView) viewHolder.icon;
        networkImageView.setImageUrl(imgUrl, volleyMgr.getImageLoader());

        // A new listener is set on each bind, so a recycled row's button points at the position it
        // shows now, not the one it showed before.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A click, by touch or by a remote's center key, removes the item.
                CastItem castItem = getMedia(position);
                onItemRemoved(castItem);
            }
        });

        return rowView;
    }

    private static class PlaylistViewHolder {
        ImageView icon;
        TextView title;
        ImageView removeButton;
    }
}
