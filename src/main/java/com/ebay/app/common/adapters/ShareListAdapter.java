/*
 * Lists the activities from a list of ResolveInfo entries as rows with each one's icon and label.
 * Rows are inflated once and reused through a holder stored in the view tag, while the icon and
 * label are loaded from the PackageManager on every bind.
 */
package com.ebay.app.common.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;

import java.util.List;

public class ShareListAdapter extends BaseAdapter {

    private List<ResolveInfo> resolveInfos;
    private Context context;

    public ShareListAdapter(Context context, List<ResolveInfo> resolveInfos) {
        this.resolveInfos = resolveInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list passed in is used directly, so it must be non-null.
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return resolveInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder
        // cached in their tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.share_list_row, viewGroup, false);

            ShareRowViewHolder holder = new ShareRowViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.row_icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        ShareRowViewHolder holder = (ShareRowViewHolder) convertView.getTag();
        // Icon and label are reloaded from the PackageManager each time a row is bound, because
        // recycled rows may have shown a different entry.
        holder.iconView.setImageDrawable(resolveInfos.get(i).loadIcon(context.getPackageManager()));
        holder.labelView.setText(resolveInfos.get(i).loadLabel(context.getPackageManager()));

        return convertView;
    }

    /**
     * Holds a row's views so binding avoids repeated findViewById calls.
     */
    private class ShareRowViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
