/*
 * Shows one row per presentation from the list owned by CalnoRaPptListFragment, so changes appear
 * only after that fragment calls notifyDataSetChanged.
 */
package com.calnora.teachertcp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.bean.ppt.OpenPptResp;

import java.util.List;

public class PptListAdapter extends BaseAdapter{

    private List<OpenPptResp.DataBean.PptsBean> mPPTInfos;
    private Context mContext;

    public PptListAdapter(Context ctx, List<OpenPptResp.DataBean.PptsBean> infos) {
        mPPTInfos = infos;
        mContext = ctx;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return mPPTInfos == null ? 0 : mPPTInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mPPTInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder  holder;
        // Rows are inflated once and then reused through the ViewHolder stored in the view's tag.
        if(view ==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pptfragmet,viewGroup,false);
            holder.tvName = (TextView)view.findViewById(R.id.tvPptName);
            holder.llContent = (LinearLayout)view.findViewById(R.id.llContent);
            view.setTag(holder);


        }else{
            holder = (ViewHolder) view.getTag();
        }

        // The regex \\\\ matches one backslash, so a name such as C:\slides\week1.pptx shows as
        // week1.pptx; a name without backslashes is shown whole.
        String portion[] = mPPTInfos.get(i).getFullName().split("\\\\");

        holder.tvName.setText(portion[portion.length-1]);

        return view;
    }

    class ViewHolder{
        TextView tvName;
        LinearLayout llContent;
    }
}
