/*
 * Turns touches on this screen into remote mouse and keyboard orders. The four arrow buttons
 * repeat key orders on a shared timer while held, and the two mouse buttons send press and release
 * orders through TCPClient. A touch pad passes its events to a GestureDetector whose listener
 * moves an indicator image. One-finger drags are sent as JSON mouse moves over UdpClient from a
 * thread pool, and two-finger drags are sent as wheel orders. A hidden text field with the soft
 * keyboard forwards typed text and backspace as keyboard orders, and touching the pad again closes
 * it. Visibility changes switch mouse sharing on or off.
 */
package com.calnora.teachertcp.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.LinkConfig;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.UdpClient;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.base.OtherBaseFragment;
import com.calnora.teachertcp.bean.KeyboardInputOrder;
import com.calnora.teachertcp.bean.KeyOrder;
import com.calnora.teachertcp.bean.mouse.MouseLeftOrder;
import com.calnora.teachertcp.bean.mouse.MouseMoveOrder;
import com.calnora.teachertcp.bean.mouse.MouseRightOrder;
import com.calnora.teachertcp.bean.mouse.MouseShareOrder;
import com.calnora.teachertcp.bean.mouse.MouseWheelOrder;
import com.calnora.teachertcp.utils.KeyBoardUtils;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

public class CalnoRaMouseControlFragment extends OtherBaseFragment {
    private Button btKeyBoardLeft;
    private Button btKeyBoardRight;
    private Button btKeyBoardUp;
    private Button btKeyBoardDown;
    private TextView btMouseLeft;
    private TextView btMouseRight;
    private RelativeLayout rlTouchView;
    private ImageView ivIndicator;
    private GestureDetector gestureDetector;
    /**
     * Time of the last pad touch-down, read and rewritten by isDoubleClick. It starts at 0, so the
     * first touch is never taken as a double click.
     */
    private long lastTime = 0;
    private LinearLayout llKeyBoard;
    private RelativeLayout rlControl;
    /**
     * One timer is shared by all four arrow buttons, so only one arrow can repeat at a time.
     */
    private Timer timer;
    private TimerTask timerTask;
    private ImageView ivKeyBoard;
    private CustomGestureListener listener;
    private EditText editText;
    private ThreadPoolExecutor threadPoolExecutor;
    private ExecutorService mExecutorService;
    /**
     * Snapshot of the field's text taken in beforeTextChanged and compared with the new text in
     * afterTextChanged.
     */
    private String beforeText = "";
    /**
     * Set by onDown and read when the pad sees ACTION_UP, to tell a quick tap from a drag.
     */
    private long pressTime = 0;

    @Override
    protected int getContentView() {
        return R.layout.fragment_mouth_key;
    }

    @Override
    protected void initView() {
        btKeyBoardLeft = (Button) findView(R.id.btKeyBoradleft);
        btKeyBoardRight = (Button) findView(R.id.btKeyBoradRight);
        btKeyBoardUp = (Button) findView(R.id.btKeyBoradUp);
        btKeyBoardDown = (Button) findView(R.id.btKeyBoradDown);
        btMouseLeft = (TextView) findView(R.id.btMouceLeft);
        btMouseRight = (TextView) findView(R.id.btMouceRight);
        rlTouchView = (RelativeLayout) findView(R.id.rl_touchview);
        ivIndicator = (ImageView) findView(R.id.touchview);
        ivKeyBoard = (ImageView) findView(R.id.imageview);
        editText = (EditText) findView(R.id.edittext);
        llKeyBoard = (LinearLayout) findView(R.id.keyborad);
        rlControl = (RelativeLayout) findView(R.id.control);
        listener = new CustomGestureListener();
        // The detector receives every pad event except ACTION_UP, which the pad's touch listener
        // handles itself, so in practice it reports downs and scrolls.
        gestureDetector = new GestureDetector(listener);
        // Runs the UDP move sends off the UI thread with up to 20 threads, and is shut down in
        // onDestroyView.
        mExecutorService = Executors.newFixedThreadPool(20);
        setListener();

    }

    /**
     * Always stores the current time, so each down is compared only with the one just before it.
     * For downs at 1000, 1150 and 1400 ms, the second returns true (150 < 200) and the third
     * returns false (250).
     */
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastTime < 200) {

            lastTime = time;
            return true;
        }

        lastTime = time;
        return false;
    }

    @Override
    protected void initData() {

    }

    /**
     * Wires every view found in initView, so it must run after all of them are assigned.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void setListener() {
        btKeyBoardLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // While held, the key order is sent at once and then every 100 ms, until
                    // ACTION_UP or ACTION_CANCEL cancels the timer. A new press of any arrow
                    // cancels the timer of the one before, since they share the field.
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                TCPClient.getInstance(activity).sendMessage(new KeyOrder(KeyOrder.LEFT));
                            }
                        };
                        timer.schedule(timerTask, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                // Returning false leaves the event to the button's own handling. A Button is
                // clickable, so it still claims the gesture, and UP or CANCEL comes back to this
                // listener.
                return false;
            }
        });
        btKeyBoardRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                TCPClient.getInstance(activity).sendMessage(new KeyOrder(KeyOrder.RIGHT));
                            }
                        };
                        timer.schedule(timerTask, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });
        btKeyBoardDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                TCPClient.getInstance(activity).sendMessage(new KeyOrder(KeyOrder.DOWN));
                            }
                        };
                        timer.schedule(timerTask, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });
        btKeyBoardUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                TCPClient.getInstance(activity).sendMessage(new KeyOrder(KeyOrder.UP));
                            }
                        };
                        timer.schedule(timerTask, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });
        btMouseLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btMouseLeft.setBackgroundResource(R.drawable.shape_theme_5_corner);
                        btMouseLeft.setTextColor(getResources().getColor(R.color.white));
                        // The press is sent as 0 on touch-down and the release as 1 on touch-up or
                        // cancel. The button is highlighted in between.
                        TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(0));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btMouseLeft.setBackgroundResource(R.drawable.shape_white_5_corner);
                        btMouseLeft.setTextColor(getResources().getColor(R.color.color_4e4e4e));
                        TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(1));
                        break;
                }
                return false;
            }
        });
        btMouseRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btMouseRight.setBackgroundResource(R.drawable.shape_theme_5_corner);
                        btMouseRight.setTextColor(getResources().getColor(R.color.white));
                        // The right button sends press 0 on down and release 1 on up or cancel,
                        // the same as the left one.
                        TCPClient.getInstance(activity).sendMessage(new MouseRightOrder(0));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btMouseRight.setBackgroundResource(R.drawable.shape_white_5_corner);
                        btMouseRight.setTextColor(getResources().getColor(R.color.color_4e4e4e));
                        TCPClient.getInstance(activity).sendMessage(new MouseRightOrder(1));
                        break;
                }
                return false;
            }
        });
        // Only opens the panel when it is hidden. It hides the control area and indicator, focuses
        // the field and raises the soft keyboard. dismiss reverses this on the next pad touch.
        ivKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llKeyBoard.getVisibility() == View.GONE) {
                    llKeyBoard.setVisibility(View.VISIBLE);
                    rlControl.setVisibility(View.GONE);
                    ivIndicator.setVisibility(View.GONE);
                    editText.requestFocus();
                    KeyBoardUtils.openKeyboard(editText, AppManager.I().getApplicationContext());
                }
            }
        });
        // ACTION_UP never reaches the gesture detector, so the tap test and hiding the indicator
        // happen here. Returning true keeps the pad receiving the rest of the gesture.
        rlTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //按下不足200毫秒即抬起，视为一次左键单击
                    if ((System.currentTimeMillis() - pressTime) < 200) {
                        TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(0));
                        TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(1));
                    }
                    ivIndicator.setVisibility(View.GONE);
                    flag = true;
                } else {
                    // onDown returns true, so the pad claims each gesture from its first event.
                    flag = gestureDetector.onTouchEvent(event);
                }
                return flag;
            }
        });
        // Acting only on ACTION_DOWN sends one backspace order per key press rather than one each
        // for press and release.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    TCPClient.getInstance(activity).sendMessage(new KeyOrder(KeyOrder.BACK));
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Stored before every edit so afterTextChanged can tell growth from deletion.
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing to do
            }

            @Override
            public void afterTextChanged(Editable s) {
                String afterText = editText.getText().toString();
                // Only growth is sent, as the text with the earlier content removed once. For
                // example, "ab" to "abc" sends "c" and "a" to "aa" sends "a". Deletions send nothing
                // here, because backspace is sent by the key listener.
                if (afterText.length() > beforeText.length()) {
                    // Pattern.quote treats the old text as a literal, so characters such as '.' or
                    // '(' in it are not read as regex.
                    TCPClient.getInstance(activity).sendMessage(new KeyboardInputOrder(afterText.replaceFirst(Pattern.quote(beforeText), "")));
                }

            }
        });
        // Returns false in every case, so the editor's default action handling still runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == 4) {
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * The move pool is made in initView each time the view is created, so it is shut down with
     * the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mExecutorService.shutdown();
    }


    /**
     * Reads and writes the fragment's pressTime, lastTime and indicator, so its callbacks share
     * state with the pad's touch listener.
     */
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {
        private RelativeLayout.LayoutParams params;

        @Override
        public boolean onDown(MotionEvent e) {
            // Recorded before anything else, so the 200 ms tap test on ACTION_UP measures from
            // this down.
            pressTime = System.currentTimeMillis();
            // A second down within 200 ms sends two full left clicks. When both touches are quick
            // taps, their ACTION_UP events each add one more click.
            if (isDoubleClick()) {
                for (int index = 0; index < 2; index++) {
                    TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(0));
                    TCPClient.getInstance(activity).sendMessage(new MouseLeftOrder(1));
                }
            }
            // Closes the keyboard panel if it is open, so any touch on the pad returns to mouse
            // mode.
            dismiss();
            ivIndicator.setVisibility(View.VISIBLE);
            // Places the indicator's top-left corner at the touch point and keeps its current
            // width and height.
            ivIndicator.layout((int) e.getX(), (int) e.getY(), (int) e.getX() + ivIndicator.getWidth(), (int) e.getY() + ivIndicator.getHeight());
            return true;
        }

        /**
         * Returning true consumes the detector's own double-tap; double clicks come from
         * isDoubleClick in onDown.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

        /**
         * distanceX and distanceY are the old position minus the new one since the last callback.
         * For example, a finger moving 12 px right and 5 px down gives -12 and -5, and the move
         * order carries 12 and 5.
         */
        @Override
        public boolean onScroll(MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            int touchNum = e2.getPointerCount();
            // Bounds of the pad in its parent's coordinates. Moves that fall outside the checks
            // below are neither drawn nor sent.
            int rlLeft = rlTouchView.getLeft();
            int rlRight = rlTouchView.getRight();
            int rlBottom = rlTouchView.getBottom();
            int rlTop = rlTouchView.getTop();

            if (touchNum == 1) {
                float xLeft = e2.getX();
                float yLeft = e2.getY();
                if (xLeft > rlLeft && xLeft + ivIndicator.getWidth() < rlRight && yLeft > rlTop && yLeft + ivIndicator.getHeight() < rlBottom) {
                    //按触点位置重新摆放
                    ivIndicator.layout((int) e2.getX(), (int) e2.getY(), (int) e2.getX() + ivIndicator.getWidth(), (int) e2.getY() + ivIndicator.getHeight());
                    // Each move is its own pool task. Gson turns the order into JSON, sent to
                    // LinkConfig's UDP port and address. An exception is printed, so only that
                    // move is lost.
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                UdpClient.getInstance(activity).sendMouseMessage(LinkConfig.UDP_PORT, LinkConfig.HTTP_IP, new Gson().toJson(new MouseMoveOrder(new MouseMoveOrder.DataBean(-distanceX, -distanceY))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // Drags with more than two fingers send nothing. Both pointers must lie inside the
            // bounds for a wheel order.
            if (touchNum == 2) {
                float x1 = e2.getX(1);
                float x2 = e2.getX(0);
                float y1 = e2.getY(1);
                float y2 = e2.getY(0);
                if (x1 > rlLeft && x1 < rlRight && y1 > rlTop && y1 < rlBottom && x2 > rlLeft && x2 < rlRight && y2 > rlTop && y2 < rlBottom) {
                    // Only vertical travel scrolls, negated and cut toward zero: a distanceY of
                    // -3.7 sends 3, and any step under 1 px sends 0.
                    TCPClient.getInstance(activity).sendMessage(new MouseWheelOrder((int) (-distanceY)));
                }
            }

            // Returning true marks every scroll as consumed, whether or not an order was sent.
            return true;
        }

        /**
         * Defers to the default behaviour, so single taps send nothing from here; clicks come from
         * the pad's ACTION_UP test.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Sends 1 when the fragment becomes visible to the user and 0 when it is hidden, before
     * passing the hint to the parent class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            TCPClient.getInstance(activity).sendMessage(new MouseShareOrder(1));
        } else {
            TCPClient.getInstance(activity).sendMessage(new MouseShareOrder(0));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns true only when the panel was open. Clearing the field fires the TextWatcher with a
     * shorter text, so nothing is sent for it.
     */
    public boolean dismiss() {
        boolean flag = false;
        if (llKeyBoard.getVisibility() == View.VISIBLE) {
            rlControl.setVisibility(View.VISIBLE);
            editText.setText("");
            llKeyBoard.setVisibility(View.GONE);
            KeyBoardUtils.closeKeyboard(editText, AppManager.I().getApplicationContext());
            flag = true;
        }
        return flag;
    }
}
