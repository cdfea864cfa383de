/*
 * Screen that lists lessons from a server whose address prefix comes in the launching intent, and
 * sends the chosen one back. jsonData keeps polling the lesson endpoint until the server reports a
 * class as selected. It then fills the title list, or connects the TCPClient straight away if a
 * preparation is already chosen and no lessons came back. Tapping a lesson, or the right header
 * button (which sends "0"), posts the choice through doSelectLesson. When the reply shows a
 * preparation is being selected or already selected, the TCPClient connects after 300 ms. A
 * FinishEvent closes the screen.
 */
package com.calnora.teachertcp.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.calnora.R;
import com.calnora.teachertcp.LinkConfig;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.bean.ClassLessonBean;
import com.calnora.teachertcp.bean.event.FinishEvent;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.HTTPServerCallback;
import com.calnora.teachertcp.http.HttpPart;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;

public class LessonSelectActivity extends OtherBaseActivity implements RefreshLoadListView.OnLoadMoreAndRefreshListener {
    private RefreshLoadListView mRefreshListView;
    /**
     * Titles shown by the adapter. The same list object is given to ClassSelectAdapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> data = null;
    private ClassSelectAdapter mLessonSelectAdapter;
    private Handler mHandle = new Handler();
    public int tryTimes = 0;

    private Intent extraIntent;
    /**
     * Base URL prefix read from the intent extra "data". It is joined with the API paths for HTTP
     * requests and also passed as-is to TCPClient.connect.
     */
    private String domainAndPort;
    private String id;
    /**
     * Id of the lesson to select: taken from the tapped lesson, or "0" when the right header
     * button is pressed.
     */
    private String preparationID;
    private ClassLessonBean classLessonBean;
    private ClassLessonBean.DataBean dataBean;
    private ClassLessonBean.DataBean.StateBean stateBean;
    /**
     * Lesson list from the last successful response. Its order matches data, because data is
     * filled from it index by index.
     */
    private List<ClassLessonBean.DataBean.LessonBean> lessons;
    private Handler mHandler = new Handler();
    /**
     * Counts retries made after failed list requests. Once it reaches 3, a failure no longer
     * schedules another request.
     */
    private int recyclePost = 0;
    private ArrayList<HttpPart> parts;

    /**
     * @return 布局id
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_selectlesson;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        tryTimes = 0;
        data = new ArrayList<>();
        mRefreshListView = (RefreshLoadListView) findViewById(R.id.rl_selectlesson);
        setHeader(HeaderView.HEAD_LEFT, R.drawable.backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LessonSelectActivity.this.finish();
            }
        });
        setHeader(HeaderView.HEAD_CENTRE, getResources().getString(R.string.select_lesson), null);
        setHeader(HeaderView.HEAD_RIGHT, getResources().getString(R.string.pass), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparationID = "0";
                doSelectLesson();
            }
        });
        // The adapter gets the data list itself, so later changes to data appear after
        // notifyDataSetChanged.
        mLessonSelectAdapter = new ClassSelectAdapter(data,LessonSelectActivity.this);
        mRefreshListView.setListViewAdapter(mLessonSelectAdapter);
        onItemClick();
    }

    /**
     * 点击子项后加载数据
     */
    private void onItemClick() {
        // Registers this activity so that pull-down and load-more gestures call doGetData.
        mRefreshListView.setLoadMoreAndRefreshListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked position indexes lessons directly, which relies on data and lessons
            // having the same order.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long longID) {
                /**
                 * 获得当前点击的资源id
                 */
                preparationID = lessons.get(position).getId();
                //开始选择当前资源
                doSelectLesson();

            }
        });
    }

    /**
     * 选中当前资源
     */
    private void doSelectLesson() {
        // Each selection builds a new form with two string parts: the id from the intent and the
        // chosen preparationID.
        parts = new ArrayList <>();
        HttpPart part = new StringHttpPart(Constance.ID, id);
        HttpPart part_Lesson = new StringHttpPart(Constance.PREPARATIONID, preparationID);
        parts.add(part);
        parts.add(part_Lesson);
        new HTTPServer("").setMethod(HttpMethod.POST)
                .setUrl(domainAndPort + ApiConstant.LESSON)
                .setParts(parts)
                .setCallback(new HTTPServerCallback() {
                    @Override
                    public void onSuccess(String requestTag, String result, HTTPServer httpServer) {

                        //来自服务端的数据
                        classLessonBean = new Gson().fromJson(result.toString(), ClassLessonBean.class);
                        // Only the state flags of the reply are read here; the lesson list in it
                        // is ignored.
                        dataBean = classLessonBean.getData();
                        stateBean = dataBean.getState();
                        // Either flag starts the connection after a 300 ms delay on the
                        // main-thread handler. If neither is set, nothing further happens.
                        if (stateBean.isIsPreparationSelecting() || stateBean.isHasSelectPreparation()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //开启下一步(活动下一步的ip 主机+端口号)
                                    TCPClient.getInstance(activity)
                                            .connect(domainAndPort, LinkConfig.TYPE_WIFI);
                                }
                            }, 300);

                        }

                    }

                    @Override
                    public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
                        // Appending an empty string turns a null exception message into the text
                        // "null" instead of passing null to the toast.
                        ToastUtil.makeToast(ex.getMessage() + "");

                    }
                }).start();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        /**
         * 判断选择课程
         */
        getData();

    }

    /**
     * 进行下拉刷新的操作
     *
     * @param isPullDown
     */
    @Override
    public void doGetData(boolean isPullDown, int pageSize) {
        // Only a pull-down reloads. Load-more calls (isPullDown false) do nothing, and pageSize is
        // not used.
        if (isPullDown) {
            getData();
        }

    }

    public void getData() {
        // The intent is read again on every call, so domainAndPort and id are set before jsonData
        // builds its URL. Both the first load and each pull-down come through here.
        extraIntent = getIntent();
        domainAndPort = extraIntent.getStringExtra("data");
        id = extraIntent.getStringExtra(Constance.ID);
        jsonData();
    }

    /**
     * 监听当前教师的资源是否成功推送
     */
    private void jsonData() {
        new HTTPServer("").setMethod(HttpMethod.POST)
                .setUrl(domainAndPort + ApiConstant.GET_LESSON)
                .setParts(new StringHttpPart(Constance.ID, id))
                .setCallback(new JSONHTTPServerCallBack() {
                    @Override
                    public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {
                        // Closes any progress dialog that an earlier onJsonFail opened.
                        ProgressbarUtil.dismissProgressDialog();
                        //来自服务端的数据
                        classLessonBean = new Gson().fromJson(jsonResult.toString(), ClassLessonBean.class);

                        dataBean = classLessonBean.getData();
                        stateBean = dataBean.getState();
                        lessons = dataBean.getData();
                        // Polls every 500 ms with no limit until a response reports a class
                        // selected, a request fails or the screen is finishing.
                        if (!stateBean.isHasSelectClass()) {
                            //开始递归，直到选中班级为止
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checking isFinishing stops the polling chain once the screen
                                    // is closing; otherwise requests would continue after it is
                                    // gone.
                                    if (!isFinishing()) {
                                        jsonData();
                                    }
                                }
                            }, 500);

                        } else if (stateBean.isHasSelectClass()) {
                            // data is cleared first, so a refresh replaces the titles instead of
                            // adding to them. If a preparation is already selecting or selected,
                            // the list is left empty.
                            if (lessons != null) {
                                data.clear();
                                if (stateBean.isIsPreparationSelecting() || stateBean.isHasSelectPreparation()) {

                                } else {
                                    //listView的绑定
                                    for (int i = 0; i < lessons.size(); i++) {
                                        data.add(lessons.get(i).getTitle());
                                    }
                                    mLessonSelectAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // With no lesson list and a preparation already chosen, the client
                                // connects at once, without the 300 ms delay used in
                                // doSelectLesson.
                                if (stateBean.isIsPreparationSelecting() || stateBean.isHasSelectPreparation()) {
                                    ToastUtil.makeToast("资源已选择");
                                    TCPClient.getInstance(activity)
                                            .connect(domainAndPort, LinkConfig.TYPE_WIFI);
                                }

                            }
                            // Ends the refresh indicator in both branches once a class is
                            // selected. The still-polling branch leaves it running.
                            mRefreshListView.onDataComplete(false);
                        }


                    }

                    @Override
                    public void onJsonFail(String requestTag, boolean isOnCallback, String jsonCode, String jsonMsg) {
                        // The toast with jsonMsg shows at once, while the retry waits 200 ms. With
                        // recyclePost starting at 0, failures raise it to 1, 2 and 3, giving three
                        // retries. A fourth failure only closes the dialog and asks the user to
                        // pull down.
                        mRefreshListView.onDataComplete(false);
                        ProgressbarUtil.showProgressDialog(AppManager.I().currentActivity(), "正在获取资源列表...");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //开始递归请求 到recyclePost 为3
                                if (recyclePost < 3) {
                                    recyclePost++;
                                    jsonData();
                                } else {
                                    ProgressbarUtil.dismissProgressDialog();
                                    ToastUtil.makeToast("请下拉刷新尝试");
                                }
                            }
                        }, 200);

                        ToastUtil.makeToast(jsonMsg);
                    }
                }).start();
    }

    /**
     * 收到结束事件时关闭页面
     *
     * @param order 指令
     */
    @Override
    public void onEventMainThread(Order order) {
        // Any other Order type is ignored here.
        if (order instanceof FinishEvent) {
            finish();
        }

    }

}
