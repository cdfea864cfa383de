/*
 * Fetches the classes of the teacher named by the intent's ID extra from the server at the "data"
 * extra, and lists their names. Tapping a class posts the choice, and the returned state either
 * opens LessonSelectActivity or connects the TCP client. The GET_CLASS request repeats every 500
 * ms while the teacher is not logged in, and every 200 ms after a failed request, with a separate
 * counter for each. A pull refresh resets the login counter and fetches again, and a FinishEvent
 * closes the screen.
 */
package com.calnora.teachertcp.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.calnora.R;
import com.calnora.teachertcp.LinkConfig;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.UdpClient;
import com.calnora.teachertcp.base.ApiConstant;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.base.RefreshLoadListView;
import com.calnora.teachertcp.bean.ClassTeacherBean;
import com.calnora.teachertcp.bean.event.FinishEvent;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.HTTPServerCallback;
import com.calnora.teachertcp.http.HttpPart;
import com.calnora.teachertcp.http.JSONHTTPServerCallBack;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.ToastUtil;
import com.calnora.teachertcp.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;

/**
 * 选择班级界面
 */
public class ClassSelectActivity extends OtherBaseActivity implements RefreshLoadListView.OnLoadMoreAndRefreshListener {

    private RefreshLoadListView mRefreshListView;
    /**
     * Class names shown in the list, in the same order as classes. The list is left empty when a
     * class is already selected.
     */
    private ArrayList<String> data = new ArrayList<>();
    private Intent extraIntent;
    /**
     * Server base address from the "data" extra; each API path is appended to it.
     */
    private String domainAndPort;
    private String id;
    private ArrayList<HttpPart> parts;
    private String classID;
    private ClassTeacherBean classTeacherBean;
    private ClassTeacherBean.DataBean dataBean;
    private ClassTeacherBean.DataBean.StateBean stateBean;
    /**
     * Latest class list from GET_CLASS; null until a response carries one.
     */
    private List<ClassTeacherBean.DataBean.ClassBean> classes;
    private ClassSelectAdapter mClassSelectAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_selectclass;
    }

    @Override
    protected void initView() {
        UdpClient.getInstance(activity).register = true;
        mRefreshListView = (RefreshLoadListView) findViewById(R.id.rl_selectclass);

        setHeader(HeaderView.HEAD_LEFT, R.drawable.backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setHeader(HeaderView.HEAD_CENTRE, getResources().getString(R.string.select_class), null);

        mClassSelectAdapter = new ClassSelectAdapter(data, this);

        mRefreshListView.setListViewAdapter(mClassSelectAdapter);
        onItemClick();
    }

    private void onItemClick() {
        mRefreshListView.setLoadMoreAndRefreshListener(this);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long longID) {
                // Click positions index classes, from the latest GET_CLASS response. The names
                // in data were added from it in the same order.
                parts = new ArrayList<>();
                HttpPart partID = new StringHttpPart(Constance.ID, id);
                classID = classes.get(position).getClassId();
                HttpPart partClassID = new StringHttpPart(Constance.CLASSID, classID);
                parts.add(partID);
                parts.add(partClassID);

                new HTTPServer("").setMethod(HttpMethod.POST).setUrl(domainAndPort + ApiConstant.CLASS)
                        .setParts(parts).setCallback(new HTTPServerCallback() {
                    @Override
                    public void onSuccess(String requestTag, String result, HTTPServer httpServer) {

                        // This replaces the classTeacherBean, dataBean and stateBean fields, while
                        // classes stays as GET_CLASS left it. The states are tested in order, so a
                        // class still being selected opens the lesson screen even if a preparation
                        // is also set.
                        classTeacherBean = new Gson().fromJson(result.toString(), ClassTeacherBean.class);
                        dataBean = classTeacherBean.getData();
                        stateBean = dataBean.getState();
                        if (stateBean.isIsClassSelecting()) {
                            startActivityToLesson();
                        } else if (stateBean.isHasSelectClass()) {
                            ToastUtil.makeToast("班级已选");
                            startActivityToLesson();
                        } else if (stateBean.isIsPreparationSelecting() || stateBean.isHasSelectPreparation()) {
                            ToastUtil.makeToast("资源已选择");
                            // The screen does not change here; what follows is left to the TCP
                            // client.
                            TCPClient.getInstance(activity).connect(domainAndPort, LinkConfig.TYPE_WIFI);
                        }
                    }

                    @Override
                    public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
                        ToastUtil.makeToast("请求失败，请重试");
                    }
                }).start();
            }
        });
    }

    private void startActivityToLesson() {
        Intent intent = new Intent(this, LessonSelectActivity.class);
        // It passes the logged-in user's id from Utils, not this screen's ID extra, together with
        // the server address. finish takes this screen off the back stack.
        intent.putExtra(Constance.ID, Utils.getUserDataBean().getUserId());
        intent.putExtra("data", domainAndPort);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    public void doGetData(boolean isRefresh, int page) {
        // Only a pull refresh reloads. Load more and the page number are ignored.
        if (isRefresh) {
            recycleTime = 0;
            getData();
        }

    }

    private void getData() {
        extraIntent = getIntent();
        // The extras are read again on each load, so a refresh uses the same server and id as the
        // first load.
        domainAndPort = extraIntent.getStringExtra("data");
        id = extraIntent.getStringExtra(Constance.ID);
        jsonData();
    }

    private void jsonData() {
        new HTTPServer("").setMethod(HttpMethod.POST).setUrl(domainAndPort + ApiConstant.GET_CLASS)
                .setParts(new StringHttpPart(Constance.ID, id)).setCallback(new JSONHTTPServerCallBack() {
            @Override
            public void onJsonSuccess(String requestTag, String jsonCode, String jsonMsg, JSONObject jsonResult) {

                // Parsing fills dataBean, stateBean and classes before the state checks below read
                // them.
                ProgressbarUtil.dismissProgressDialog();
                classTeacherBeanJson(jsonResult);

                // While the teacher is not logged in, the request repeats every 500 ms until the
                // screen is finishing. recycleTime rises inside the runnable, so there is 1 initial
                // request plus up to 10 retries (about 5 s) before the toast.
                if (stateBean == null || !stateBean.isLogined()) {
                    if (recycleTime < 10) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                jsonData();
                                recycleTime++;
                            }
                        }, 500);
                    } else {
                        ToastUtil.makeToast("请确定教师是否登录");
                    }
                    return;
                }

                // With classes present, the list is rebuilt, or left empty if a class is already
                // chosen. Without classes, a chosen class with no preparation opens the lesson
                // screen, and a preparation in progress or chosen connects the TCP client; the
                // empty-list text is set in both cases.
                if (stateBean.isLogined()) {
                    if (classes != null) {
                        data.clear();
                        if (!stateBean.isHasSelectClass()) {
                            for (int i = 0; i < classes.size(); i++) {
                                data.add(classes.get(i).getName());
                            }
                        }
                        mClassSelectAdapter.notifyDataSetChanged();
                    } else {
                        if (stateBean.isHasSelectClass() && !stateBean.isHasSelectPreparation()) {
                            ToastUtil.makeToast("班级已选择");
                            startActivityToLesson();
                        } else if (stateBean.isIsPreparationSelecting() || stateBean.isHasSelectPreparation()) {
                            ToastUtil.makeToast("资源已选择");
                            TCPClient.getInstance(activity).connect(domainAndPort, LinkConfig.TYPE_WIFI);
                        }
                        mRefreshListView.setEmptyString(getResources().getString(R.string.noClassToSelect));
                    }
                    // Ends the refresh indicator; false is passed here and in onJsonFail.
                    mRefreshListView.onDataComplete(false);
                }
            }

            @Override
            public void onJsonFail(String requestTag, boolean isNetError, String codeString, String msgString) {
                mRefreshListView.onDataComplete(false);
                // The dialog is shown on AppManager's current activity, not necessarily this one.
                // After 3 retries, 200 ms apart, or once this screen is finishing, it is dismissed.
                ProgressbarUtil.showProgressDialog(AppManager.I().currentActivity(), "正在获取班级列表");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            ProgressbarUtil.dismissProgressDialog();
                            return;
                        }
                        // recyclePost is only ever raised, so over the life of the screen at most
                        // 3 retries follow failures; a pull refresh resets only recycleTime.
                        if (recyclePost < 3) {
                            jsonData();
                            recyclePost++;
                        } else {
                            ProgressbarUtil.dismissProgressDialog();
                            ToastUtil.makeToast("请下拉刷新尝试");
                        }
                    }
                }, 200);
            }
        }).start();
    }

    /**
     * Posts the retry tasks on the looper of the thread that constructs the activity.
     */
    Handler mHandler = new Handler();
    /**
     * Counts the retries made while the teacher is not logged in; a pull refresh sets it back to
     * 0.
     */
    int recycleTime = 0;
    /**
     * Counts the retries made after failed GET_CLASS requests; it stops at 3.
     */
    int recyclePost = 0;

    /**
     * The local bean hides the field, so only dataBean, stateBean and classes are replaced here.
     * The classTeacherBean field keeps whatever onItemClick last set.
     */
    private void classTeacherBeanJson(JSONObject jsonResult) {
        ClassTeacherBean classTeacherBean = new Gson().fromJson(jsonResult.toString(), ClassTeacherBean.class);
        dataBean = classTeacherBean.getData();
        stateBean = dataBean.getState();
        classes = dataBean.getData();
    }

    @Override
    public void onEventMainThread(Order order) {
        // Any other Order is ignored.
        if (order instanceof FinishEvent) {
            finish();
        }
    }
}
