/*
 * RecyclerView adapter that shows one row per UDPClassRoomInfo entry. Each row shows a title,
 * picked from the entry's notice name, then its device name, then a label built from the row
 * position. It also shows a boy or girl portrait, and a tap connects the shared TCPClient to that
 * entry's address and HTTP port. addItem and removeItem change the backing list and redraw the
 * whole list.
 */
package com.calnora.teachertcp.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.CheckDataUtils;
import com.calnora.teachertcp.bean.UDPNoticeReq;

import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder>{
    private final List<UDPClassRoomInfo> mItems;
    private final Context mContext;
    /**
     * A null list is replaced by an empty ArrayList so that add, remove and size never hit null. A
     * non-null list is kept as given, so the adapter and the caller share the same list.
     */
    public LayoutAdapter(Context context, List<UDPClassRoomInfo> data) {
        List list = data;
        if (data == null) {
            list = new ArrayList();

        }
        this.mContext = context;
        this.mItems = list;

    }

    public void addItem(UDPClassRoomInfo udpClassRoomInfo){
        mItems.add(udpClassRoomInfo);
        notifyDataSetChanged();

    }
    /**
     * The position must be from 0 to size-1, or List.remove throws IndexOutOfBoundsException.
     * notifyDataSetChanged redraws every row, not just the one removed.
     */
    public void removeItem(int position){
        mItems.remove(position);
        notifyDataSetChanged();

    }

    @Override
    public LayoutAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_teacher_info, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Title order: a non-empty name wins; with no name, a non-empty device name is used; with
        // neither, the position-based label below is used.
        final UDPClassRoomInfo udpClassRoomInfo = mItems.get(position);
        final UDPNoticeReq.JsonBean json = udpClassRoomInfo.getUdpNoticeReq().getJson();
        if(!CheckDataUtils.isEmpty(json.getName())) {
            holder.title.setText(json.getName());
        } else  if(CheckDataUtils.isEmpty(json.getName())){
            if( CheckDataUtils.isEmpty(json.getDeviceName())){
                // Pads to two digits: position 0 gives "ralvonia01", position 9 gives "ralvonia10".
                if(position<9)
                    holder.title.setText("ralvonia0"+(position+1));
                else  holder.title.setText("ralvonia"+(position+1));

            } else
            holder.title.setText(json.getDeviceName());
        }
        // Only the exact string "1" picks the boy icon. Null or any other value shows the girl
        // icon.
        if(json.getSex()!=null&&json.getSex().equals("1")){
            holder.roundImageView.setImageResource(R.drawable.icon_student_boy);
        }  else{
            holder.roundImageView.setImageResource(R.drawable.icon_student_girl);
        }
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The port is turned into a String by concatenation before connecting, so a port
                // of 8080 is passed as "8080".
                TCPClient.getInstance(mContext).connect(udpClassRoomInfo.getInetAddress(),json.getHttpPort()+"");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     *
     * @param position
     * @return true  pc
     */
    public boolean checkisPC(int position) {
        // Returns true exactly when the name is empty, which is the same case in which
        // onBindViewHolder falls back to the device name or the generated label.
        final UDPClassRoomInfo udpClassRoomInfo = mItems.get(position);
        final UDPNoticeReq.JsonBean json = udpClassRoomInfo.getUdpNoticeReq().getJson();
        return  CheckDataUtils.isEmpty(json.getName());
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        LinearLayout llContent;
        RoundImageView roundImageView;
        public SimpleViewHolder(View view) {
            super(view);
            title = ((TextView) view.findViewById(R.id.tv_classTeacher_name));
            llContent = (LinearLayout) view.findViewById(R.id.llContent);
            roundImageView = ((RoundImageView)view.findViewById(R.id.img_classTeacher_portrait));

        }
    }
}
