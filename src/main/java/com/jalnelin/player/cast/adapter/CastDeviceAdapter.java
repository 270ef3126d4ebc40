/*
 * Shows cast devices as list rows, one per device in the adapter's list. getView reuses recycled
 * rows through a holder kept in the row's tag, fills in the device name, asks the device for an
 * icon URL sized by a dimension resource, loads it with the shared Volley image loader, and then
 * colours the row by whether the device is active. setDevices swaps in a new list and tells the
 * list view to redraw.
 */
package com.jalnelin.player.cast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.cast.CastDevice;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.net.VolleyManager;
import com.jalnelin.player.R;

import java.util.ArrayList;
import java.util.List;

public class CastDeviceAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * getCount, getItem and getView read this field, not the list given to ArrayAdapter, so the
     * list passed to setDevices is the one shown.
     */
    private List<CastDevice> devices = new ArrayList<>();
    private String tag = getClass().getSimpleName();

    public CastDeviceAdapter(Context context, List<CastDevice> devices) {
        super(context, R.layout.vtn_cast_device_item, devices);
        this.context = context;
        this.devices = devices;
    }

    public CastDevice getDevice(int position) {
        return devices.get(position);
    }

    /**
     * A null list is ignored and the current one is kept. Any other list is used as is, and the
     * view is told that the data changed.
     */
    public void setDevices(List<CastDevice> devices) {
        if (devices != null) {
            this.devices = devices;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return getDevice(position);
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View rowView = view;
        CastDeviceViewHolder viewHolder;
        // A null view means there is no recycled row. The layout is inflated and its child views
        // are looked up once and stored in the tag, and later binds read them back from the tag.
        if (view == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.vtn_cast_device_item, viewgroup, false);
            viewHolder = new CastDeviceViewHolder();
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (CastDeviceViewHolder) view.getTag();
        }

        CastDevice device = getDevice(i);
        viewHolder.title.setText(device.getName());

        // The same pixel size is used for width and height, so the device is asked for a square
        // icon.
        int imgSize = context.getResources().getDimensionPixelSize(R.dimen.vtn_cast_promt_image_size);
        String imgUrl = device.getIconUrl(imgSize, imgSize);
        VastLogger.logVerboseNamed(tag, "set cast icon: " + imgUrl);

        VolleyManager volleyMgr = VolleyManager.getInstance(context);

        // The layout's image view must be a NetworkImageView, or this cast throws. Setting the URL
        // on a recycled row makes it load this device's icon.
        NetworkImageView networkImageView = (NetworkImageView) viewHolder.icon;
        networkImageView.setImageUrl(imgUrl, volleyMgr.getImageLoader());
        // The active device gets a blue row with white text. Other rows are transparent, so they
        // keep the layout's background.
        rowView.setBackgroundColor(device.isActive() ? Color.BLUE : Color.TRANSPARENT);
        viewHolder.title.setTextColor(device.isActive() ? Color.WHITE : Color.BLACK);

        return rowView;
    }

    private static class CastDeviceViewHolder {
        ImageView icon;
        TextView title;
    }
}
