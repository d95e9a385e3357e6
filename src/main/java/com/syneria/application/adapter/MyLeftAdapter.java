/*
 * Feeds the side menu list, pairing each text resource in one int array with the image resource at
 * the same index in the other, so each row shows both.
 */
package com.syneria.application.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneria.application.R;

public class MyLeftAdapter extends BaseAdapter {
    private Activity activity;
    private int arrIma[] = null;
    private int arrtext[] = null;

    public MyLeftAdapter(Activity activity, int arrtext[], int arrima[]) {
        this.activity = activity;
        this.arrtext = arrtext;
        this.arrIma = arrima;
    }

    @Override
    public int getCount() {
        // The row count comes from the text array alone, so the image array must be at least as
        // long.
        return arrtext.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = View.inflate(activity, R.layout.item_left_listview, null);
        ImageView lf_item_iv = (ImageView) view.findViewById(R.id.lf_item_iv);
        TextView lf_item_tv = (TextView) view.findViewById(R.id.lf_item_tv);
        lf_item_iv.setImageResource(arrIma[position]);
        lf_item_tv.setText(activity.getString(arrtext[position]));
        return view;
    }
}
