/*
 * Shows a list of strings with one row per string, inflating item_class_select for each row and
 * writing the string into its text1 view.
 */
package com.calnora.teachertcp.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnora.R;

import java.util.List;

/**
 * 班级/备课名称列表的适配器。列表由调用方持有，修改后需 notifyDataSetChanged。
 */
public class ClassSelectAdapter extends BaseAdapter {

    private List<String> mNames;
    private Context mContext;

    public ClassSelectAdapter(List<String> names, Context context) {
        mNames = names;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int i) {
        return mNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is its position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, so only a null view is inflated; attachToRoot is false because
        // the list attaches the row itself.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_class_select, viewGroup, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(mNames.get(i));
        return view;
    }
}
