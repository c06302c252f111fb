/*
 * Builds the rows of a format choice list: each string from the given list is shown beside a
 * radio-style icon. The icon is pressed only for the row whose position equals the integer saved
 * under "format_position" through PrefsHelper, so the current choice is held in preferences, not
 * in the adapter. Rows are recycled through a holder kept in each view's tag, so the id lookups
 * run once per inflated view.
 */
package com.lordavia.videoformatconversion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.videoformatconversion.R;
import com.lordavia.videoformatconversion.util.PrefsHelper;

import java.util.List;

public class FormatSelectAdapter extends BaseAdapter{
    private static final String TAG = FormatSelectAdapter.class.getSimpleName();
    private List<String> items;
    private Context context;


    public FormatSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FormatViewHolder holder = null;
        if (convertView == null) {
            holder = new FormatViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.dlg_parameter_item, null);
            holder.text = convertView.findViewById(R.id.dlg_tv_item);
            holder.icon = convertView.findViewById(R.id.dlg_img_item);
            convertView.setTag(holder);
        } else {
            holder = (FormatViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position));
        // Both branches set an image, so a recycled row never keeps the previous row's icon. For
        // example, a saved value of 2 presses only the third row. Preferences are read on each
        // bind, so a new value shows only after the list redraws.
        if (PrefsHelper.getInt("format_position") == position) {
            holder.icon.setImageResource(R.drawable.radio_press);
        } else {
            holder.icon.setImageResource(R.drawable.radio_normal);
        }
        return convertView;
    }

    class FormatViewHolder {
        TextView text;
        ImageView icon;
    }
}
