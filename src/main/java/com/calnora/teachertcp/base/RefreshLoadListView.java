/*
 * Compound view that wraps a ListView in a pull-to-refresh frame, with a load-more footer and an
 * empty-state panel. A pull or refresh() resets page to 1 and calls the listener's doGetData(true,
 * 1). Scrolling to the end and stopping increments page and calls doGetData(false, page). The
 * caller must then report through onDataComplete or onDataFail, which close the refresh header,
 * clear isLoading and set the footer text. The canDoLoad value from onDataComplete gates further
 * load-more, and when it is false and the adapter has no rows, the empty panel appears 100 ms
 * later.
 */
package com.calnora.teachertcp.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.utils.DensityUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

/**
 * 刷新Listview
 */

public class RefreshLoadListView extends LinearLayout implements AbsListView.OnScrollListener {

    private PtrFrameLayout ptrFrameLayout;
    private Context mContext;
    private ListView listView;
    private View footer;

    private StoreHouseHeader header;
    /**
     * 1-based page number: refresh sets it to 1, each load-more adds one and a failed load-more
     * takes one back; exposed by getPage.
     */
    private int page = 1;
    private OnLoadMoreAndRefreshListener onLoadMoreAndRefreshListener;
    /**
     * True from the moment load-more fires until onDataComplete or onDataFail. It blocks duplicate
     * load-more requests and tells onDataFail whether to roll page back.
     */
    private boolean isLoading;
    /**
     * Written by onScroll and read by onScrollStateChanged to detect that the list has reached its
     * end.
     */
    private int lastItem, totalItem;

    private TextView loadTextView;
    private ProgressBar loadProgressBar;
    /**
     * Set only by onDataComplete; while false, reaching the end requests nothing. Refreshing does
     * not reset it.
     */
    private boolean canDoLoad = true;
    /**
     * Outer listener that receives every scroll callback after this view has handled it, because
     * the ListView's own listener slot is taken by this view.
     */
    private OnScrollListener scrollListener;
    private LinearLayout llNodataRefreshLoad;
    private ImageView emptyImg_iv;
    private TextView emptytext_tv;

    public RefreshLoadListView(Context context) {
        this(context, null);
    }

    public RefreshLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        this.mContext = context;

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflated with a null root, so the root's layout_* attributes are dropped and addView
        // applies LinearLayout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_view_refresh_load, null);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.pfl_view_refresh_load);
        removeAllViews();
        addView(view);
        listView = (ListView) view.findViewById(R.id.lv_view_refresh_load);
        emptyImg_iv = (ImageView) view.findViewById(R.id.iv_ll_view_refresh_load);
        emptytext_tv = (TextView) view.findViewById(R.id.tv_ll_view_refresh_load);
        llNodataRefreshLoad = (LinearLayout) view.findViewById(R.id.ll_nodata_view_refresh_load);
        footer = LayoutInflater.from(context).inflate(R.layout.layout_loadmore_listview_footer, null);
        loadProgressBar = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
        loadTextView = (TextView) footer.findViewById(R.id.no_more_textView);
        // The footer is added as non-selectable and counts in the adapter's item count, so the
        // empty check in onDataComplete subtracts it.
        listView.addFooterView(footer, null, false);
        // This view must stay the list's scroll listener for load-more detection; callers use
        // setOnScrollListener to be chained instead.
        listView.setOnScrollListener(this);
        // Close animations take 200 ms and 500 ms. The header stays visible while refreshing, and
        // refresh starts during the pull once the offset reaches 1.2 times the header height, with
        // drag resistance 1.2.
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(500);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.setPullToRefresh(true);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setResistance(1.2f);
        // Added both as header view and as UI handler, so it is both displayed and receives pull
        // progress to animate.
        header = new StoreHouseHeader(context);
        header.initWithString("Ralvonia");
        header.setLineWidth(8);
        header.setScale(1.5f);
        header.setTextColor(Color.parseColor("#ff9600"));
        header.setPadding(0, DensityUtils.dp2px(context, 20), 0, 0);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a listener a pull requests nothing.
                if (onLoadMoreAndRefreshListener != null) {
                    page = 1;
                    // Hides the footer and empty panel during a refresh; onDataComplete or
                    // onDataFail shows the footer again.
                    footer.setVisibility(GONE);
                    llNodataRefreshLoad.setVisibility(GONE);
                    loadProgressBar.setVisibility(VISIBLE);
                    loadTextView.setText(R.string.refresh_ing);
                    onLoadMoreAndRefreshListener.doGetData(true, page);
                }
            }
        });
        /**
         * 获取自定义属性
         */
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshLoadListView, defStyle, 0);
        int emptyImg = ta.getResourceId(R.styleable.RefreshLoadListView_rlvEmptyImg, 0);
        String emptyText = ta.getString(R.styleable.RefreshLoadListView_rlvEmptyText);
        if (emptyImg != 0) {
            emptyImg_iv.setImageResource(emptyImg);
        }
        if (!CheckDataUtils.isEmpty(emptyText)) {
            emptytext_tv.setText(emptyText);
        }
        ta.recycle();//必须释放资源
    }

    /**
     * 判断默认图片展示
     *
     * @param resource 图片资源
     */
    public void setEmptyImg(int resource) {
        // 0 hides the image with INVISIBLE, so it still takes up its space in the empty panel.
        if (resource == 0) {
            emptyImg_iv.setVisibility(INVISIBLE);
        } else {
            emptyImg_iv.setVisibility(VISIBLE);
            emptyImg_iv.setImageResource(resource);
        }
    }

    /**
     * 判断默认文字展示
     *
     * @param emptyString 文字资源
     */
    public void setEmptyString(String emptyString) {
        // An empty string hides the text with INVISIBLE instead of showing blank text.
        if (CheckDataUtils.isEmpty(emptyString)) {
            emptytext_tv.setVisibility(INVISIBLE);
        } else {
            emptytext_tv.setVisibility(VISIBLE);
            emptytext_tv.setText(emptyString);
        }
    }

    /**
     * 设置默认视图控件监听
     */
    public void setNoDataViewClickListener(OnClickListener listener) {
        if (llNodataRefreshLoad != null)
            llNodataRefreshLoad.setOnClickListener(listener);
    }

    public LinearLayout getNodataRefreshLoadView() {
        return llNodataRefreshLoad;
    }

    /**
     * Programmatic refresh: it calls the listener directly, so setLoadMoreAndRefreshListener must
     * be called first. Unlike the pull handler, it leaves the footer and empty panel as they are.
     */
    public void refresh() {
        page = 1;
        loadProgressBar.setVisibility(VISIBLE);
        loadTextView.setText(R.string.refresh_ing);
        ptrFrameLayout.refreshDrawableState();
        onLoadMoreAndRefreshListener.doGetData(true, page);
    }

    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // End of list means first visible plus visible count equals the total, which includes the
        // footer, and neither is 0. Example: first 15, visible 5, total 20 gives 20 == 20.
        // Checking only on SCROLL_STATE_IDLE fires once, when the scroll stops.
        if (totalItem != 0 && lastItem != 0 && totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {//滚动到了最后
            if (!isLoading && canDoLoad && onLoadMoreAndRefreshListener != null) {
                isLoading = true;
                footer.setVisibility(VISIBLE);
                loadProgressBar.setVisibility(VISIBLE);
                loadTextView.setText(R.string.load_ing);
                // onDataFail undoes this increment, so the next load-more asks for the failed
                // page again.
                ++page;
                onLoadMoreAndRefreshListener.doGetData(false, page);
            }
        }
        // The outer listener is called after load-more handling, whether or not a load started.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    public void setLoadMoreAndRefreshListener(OnLoadMoreAndRefreshListener onLoadMoreAndRefreshListener) {
        this.onLoadMoreAndRefreshListener = onLoadMoreAndRefreshListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    /**
     * A full page means more may follow. With pageSize 10, 10 rows gives canDoLoad true and 7 rows
     * gives false; any size other than exactly pageSize stops load-more.
     */
    public void onDataComplete(String footerHint, int curSize, int pageSize) {

        onDataComplete(footerHint, curSize == pageSize);

    }

    public void onDataComplete(String footerHint, int curSize) {

        // Assumes a page size of 10.
        onDataComplete(footerHint, curSize, 10);

    }

    public void onDataComplete(int curSize) {

        // Uses the default load_more hint with a page size of 10.
        onDataComplete(getContext().getString(R.string.load_more), curSize, 10);

    }

    public void onDataComplete(boolean canDoLoad) {

        onDataComplete(getContext().getString(R.string.load_more), canDoLoad);

    }

    public void onDataComplete(String footerHint, boolean canDoLoad) {
        // Shows the footer again after a refresh hid it, closes the pull header and clears
        // isLoading so the next end-of-list can load.
        footer.setVisibility(VISIBLE);
        ptrFrameLayout.refreshComplete();
        isLoading = false;
        this.canDoLoad = canDoLoad;
        loadProgressBar.setVisibility(GONE);

        if (canDoLoad) {
            llNodataRefreshLoad.setVisibility(GONE);
            loadTextView.setVisibility(VISIBLE);
            if (CheckDataUtils.isEmpty(footerHint)) {
                loadTextView.setText(R.string.load_more);
            } else {
                loadTextView.setText(footerHint);

            }
        } else {
            loadTextView.setVisibility(GONE);

            // Leaves the empty panel hidden when neither an empty text nor an empty image is set.
            if (CheckDataUtils.isEmpty(emptytext_tv.getText()) && emptyImg_iv.getDrawable() == null)
                return;

            // The row count is read 100 ms later, not immediately. Footer and header views are
            // subtracted: with one footer, no header and no data rows, the adapter count of 1
            // gives 0 and the panel is shown. An adapter must be set by then.
            loadTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int count = listView.getAdapter().getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                    if (count <= 0) {
                        llNodataRefreshLoad.setVisibility(VISIBLE);
                    } else {
                        llNodataRefreshLoad.setVisibility(GONE);
                    }
                }
            }, 100);
        }
    }

    public void onDataFail() {

        // An empty hint selects the default failure text in the overload below.
        onDataFail("");

    }

    public void onDataFail(String footerHint) {

        // Shows the footer and closes the pull header whether a refresh or a load-more failed.
        footer.setVisibility(VISIBLE);
        ptrFrameLayout.refreshComplete();
        // A failed load-more gives its page back.
        if (isLoading) {
            // Only load-more sets isLoading, so a failed refresh keeps page at 1. Example: a
            // failed request for page 3 sets page back to 2, and the next end-of-list asks for 3
            // again.
            --page;
        }
        isLoading = false;
        loadProgressBar.setVisibility(GONE);
        // Unlike onDataComplete with canDoLoad false, the footer text stays visible after a
        // failure.
        loadTextView.setVisibility(VISIBLE);

        if (CheckDataUtils.isEmpty(footerHint)) {
            if (canDoLoad) {
                loadTextView.setText(R.string.load_more);
            } else {
                loadTextView.setText(R.string.no_more_data);
            }
            loadTextView.setText(R.string.get_data_fail);
        } else {
            // A non-empty hint is shown as given in place of the default text.
            loadTextView.setText(footerHint);
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After normal layout, the frame is re-laid with this view's left and right edges, top 0
        // and this view's height as bottom.
        ptrFrameLayout.layout(l, 0, r, Math.abs(b - t));
    }

    public interface OnLoadMoreAndRefreshListener {
        /**
         * isRefresh is true with pageNum 1 for a pull or refresh(), and false with the incremented
         * page for load-more; the implementation must answer with onDataComplete or onDataFail.
         */
        void doGetData(boolean isRefresh, int pageNum);
    }

    //get...
    public ListView getListView() {
        return listView;
    }

    public void setListViewAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public int getPage() {
        // The page most recently requested, lowered again after a failed load-more.
        return page;
    }
}
