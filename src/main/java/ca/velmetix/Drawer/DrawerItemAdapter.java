/*
 * Renders each navigation entry as a list row showing its title and an optional icon. getView
 * inflates the row layout only when no recycled view is passed in, and stores the row's two child
 * views in a holder kept in the view's tag. Recycled rows reuse that holder, and every call
 * refills text and icon from the item at that position.
 */
package ca.velmetix.Drawer;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.velmetix.R;

import java.util.List;

class DrawerItemAdapter extends ArrayAdapter<NavigationItem> {
    private Context context;
    private List<NavigationItem> items;
    private int layoutResourceId;

    /**
     * Caches the row's child views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView title;
        ImageView icon;
    }

    DrawerItemAdapter(Context context, int layoutResourceId, List<NavigationItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.items = data;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            holder = new ViewHolder();

            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder.title = convertView.findViewById(R.id.navigation_drawer_item_text);
            holder.icon = convertView.findViewById(R.id.navigation_drawer_item_icon);

            // The tag is what the else branch reads back when this view is later passed in as
            // convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavigationItem currentItem = items.get(position);

        // An iconRes of 0 means no icon, and the row hides it. The other branch must set VISIBLE,
        // because a recycled row may have been hidden.
        if (currentItem.getIconRes() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, currentItem.getIconRes()));
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(currentItem.getTitle());

        return convertView;
    }
}
