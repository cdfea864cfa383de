/*
 * Lists the presentations reported by the remote side and switches between that list and a child
 * CalnoRaPptControlFragment placed in the fragment_detail frame. The list is requested by sending
 * OpenPptOrder with an empty name, on start and on each pull to refresh. Every OpenPptResp event
 * refills the shared ppts list, passes its ID to the control fragment and, once a deck has been
 * chosen, hands the freshly matched deck to it. Choosing an item sends OpenPptOrder with its full
 * name and swaps the visibility of list and frame; the control fragment's dismiss listener swaps
 * it back.
 */
package com.calnora.teachertcp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseFragment;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.bean.ppt.OpenPptOrder;
import com.calnora.teachertcp.bean.ppt.OpenPptResp;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ProgressbarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CalnoRaPptListFragment extends OtherBaseFragment  implements RefreshLoadListView.OnLoadMoreAndRefreshListener{
    private RefreshLoadListView pptListView;

    /**
     * The same list object the adapter reads; it is cleared and refilled in place on each
     * response.
     */
    private List<OpenPptResp.DataBean.PptsBean> ppts;
    private PptListAdapter mPPTadapter;

    private String md5 ="";

    // 空视图
    private RelativeLayout emptyView;

    private FrameLayout fragmentContent;

    private FragmentTransaction transaction;

    private CalnoRaPptControlFragment fragmentDetail;
    private int num;
    private String fullName ="";

    /**
     * Deck picked last; it is replaced by the matching entry of each later response so the control
     * fragment gets current slide data.
     */
    private OpenPptResp.DataBean.PptsBean currentPpt;

    @Override
    protected int getContentView() {
        return R.layout.fragment_ppt;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        // Asks for the presentation list at once; the reply arrives as an OpenPptResp event.
        TCPClient.getInstance(activity).sendMessage(new OpenPptOrder(""));

        emptyView = (RelativeLayout) findView(R.id.rlEmpty);
        pptListView = (RefreshLoadListView) findView(R.id.rlv_ppt_list);
        fragmentContent = (FrameLayout) findView(R.id.fragment_detail);
        pptListView.setLoadMoreAndRefreshListener(this);
        ppts = new ArrayList<>();
        mPPTadapter = new PptListAdapter(getActivity(), ppts);
        pptListView.getListView().setDividerHeight(0);
        pptListView.getListView().setSelector(R.color.transparent);
        pptListView.getListView().setEmptyView(emptyView);
        pptListView.setListViewAdapter(mPPTadapter);
        pptListView.onDataComplete(false);

        initFragment();

        pptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While screen casting is on, opening a deck is refused with a toast.
                if (TCPClient.isStartScreen) {
                    LSUtil.toast("请先取消投屏");
                }else{
                    currentPpt = ppts.get(position);
                    num = currentPpt.getSlideCount();
                    fullName = currentPpt.getFullName();

                    TCPClient.getInstance(getActivity()).sendMessage(new OpenPptOrder(fullName));

                    pptListView.setVisibility(View.GONE);
                    transaction = getChildFragmentManager().beginTransaction();
                    fragmentContent.setVisibility(View.VISIBLE);
                    // The slides themselves are set later, when the next OpenPptResp re-matches
                    // currentPpt by full name.
                    fragmentDetail.load();
                }
            }
        });
    }


    /**
     * Adds the control fragment once, hidden; later selections only toggle the visibility of the
     * list and the frame rather than adding or replacing fragments.
     */
    private void initFragment() {
        transaction = getChildFragmentManager().beginTransaction();
        fragmentDetail = new CalnoRaPptControlFragment();
        fragmentDetail.setListener(new CalnoRaPptControlFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                pptListView.setVisibility(View.VISIBLE);
                transaction = getChildFragmentManager().beginTransaction();
                fragmentContent.setVisibility(View.GONE);
            }
        });
        // commitAllowingStateLoss lets the add go through even after the state has been saved,
        // where commit would throw.
        transaction.add(R.id.fragment_detail, fragmentDetail).commitAllowingStateLoss();
        fragmentContent.setVisibility(View.GONE);
    }

    /**
     * Lets outside callers close the deck through the same path as the close button, including the
     * ClosePptOrder sent to the remote side.
     */
    public void closePpt(){
        if(fragmentDetail!=null){
            fragmentDetail.dismiss();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void doGetData(boolean isRefresh, int page) {
        // Refresh and load-more both request the whole list again; page is not used, and the
        // progress dialog is dismissed when the response arrives.
        pptListView.onDataComplete(false);
        ProgressbarUtil.showProgressDialog(activity,"加载中");
        TCPClient.getInstance(getActivity()).sendMessage(new OpenPptOrder(""));

    }

    @Override
    @Subscribe
    public void onEventMainThread(Order event) {
        if(event instanceof OpenPptResp){
            ppts.clear();
            ProgressbarUtil.dismissProgressDialog();
            OpenPptResp openPptResp = (OpenPptResp)event;
            // The list is replaced rather than appended to, so a refresh never duplicates entries.
            ppts.addAll(openPptResp.getData().getPpts());
            fragmentDetail.setId(openPptResp.getData().getID());
            mPPTadapter.notifyDataSetChanged();
            if (fragmentDetail != null && currentPpt != null && currentPpt.getFullName() != null) {
                // Matches by full name; when several entries share it the last one wins, and when
                // none does, currentPpt keeps the old object and that is passed to setCurrentPpt
                // again.
                for (int i = 0; i < ppts.size(); i++) {
                    if (ppts.get(i) != null && ppts.get(i).getFullName().equals(currentPpt.getFullName())){
                        currentPpt = ppts.get(i);
                    }
                }
                fragmentDetail.setCurrentPpt(currentPpt);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After the normal detach, the support Fragment's private mChildFragmentManager field
            // is set to null by reflection; a missing or unwritable field surfaces as a
            // RuntimeException from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
