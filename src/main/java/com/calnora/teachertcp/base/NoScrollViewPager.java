/*
 * Overrides onInterceptTouchEvent to spot the two gestures described on the class, moving pages
 * with setCurrentItem and returning true when one matches; other events leave paging to
 * ViewPager's own onTouchEvent.
 */
package com.calnora.teachertcp.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager with two gesture shortcuts that move pages and wrap from the adapter's last page back
 * to the first.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {

        super(context);

    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Start and end coordinates of pointers 0 and 1, recorded only while exactly two pointers are
     * down.
     */
    private float firstX0 = 0, firstX1 = 0, firstY0 = 0, firstY1 = 0;
    private float secondY0 = 0, secondY1 = 0, secondX0 = 0, secondX1 = 0;
    /**
     * Single-finger x at ACTION_DOWN and ACTION_UP, used for the edge swipe.
     */
    private float singleFirstX0 = 0, singleSecondX0 = 0;
    private int currentItem;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                singleFirstX0 = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                singleSecondX0 = ev.getX();
                currentItem = getCurrentItem();
                // The finger must go down within 20 px of the left edge and lift at least 50 px to
                // the right, for example from x 10 to x 70. The last page is the adapter's last,
                // not the last attached page view.
                if (singleFirstX0 <= 20 && singleSecondX0 - singleFirstX0 >= 50 && currentItem == getAdapter().getCount() - 1) {//从边缘向右滑动
                    currentItem = 0;
                    setCurrentItem(currentItem);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A count of 2 means the second finger just landed; a third finger gives 3 and
                // leaves the start points as they were.
                if (ev.getPointerCount() == 2) {
                    firstX0 = ev.getX(0);
                    firstY0 = ev.getY(0);
                    secondX0 = ev.getX(1);
                    secondY0 = ev.getY(1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During ACTION_POINTER_UP the lifting finger is still counted, so 2 means one of
                // two fingers is leaving and both positions are still readable.
                if (ev.getPointerCount() == 2) {
                    firstX1 = ev.getX(0);
                    firstY1 = ev.getY(0);
                    secondY1 = ev.getY(1);
                    secondX1 = ev.getX(1);
                    boolean isXOk = false, isYOk = false, isOk = false;

                    float distanceFirstX = firstX1 - firstX0;
                    float distanceSecondX = secondX1 - secondX0;
                    // Both fingers must move more than 100 px the same way: +120 and +150 pass,
                    // +120 and -150 fail. Moving left or right both advance one page.
                    if (distanceFirstX > 100 && distanceSecondX > 100 || distanceFirstX < -100 && distanceSecondX < -100) {

                        isXOk = true;
                    }
                    float distanceFirstY = firstY1 - firstY0;
                    float distanceSecondY = secondY1 - secondY0;
                    // Vertical drift must stay strictly inside ±100 px for both fingers; 99
                    // passes, 100 fails.
                    if (distanceFirstY < 100 && distanceSecondY < 100
                            && distanceFirstY > -100 && distanceSecondY > -100) {

                        isYOk = true;
                    }
                    if (isXOk && isYOk) {
                        isOk = true;
                    }
                    // 双指水平滑动时切换到下一页，最后一页回到第一页
                    if (isOk) {
                        currentItem = getCurrentItem();
                        if (currentItem == getAdapter().getCount() - 1) {
                            currentItem = 0;
                        } else {
                            currentItem++;
                        }
                        setCurrentItem(currentItem);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // Other events return false without calling super.onInterceptTouchEvent, so the pager
        // never takes over a gesture a child is already handling.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
