/*
 * Collects subscriptions in one CompositeSubscription so they can all be cancelled together by
 * clear.
 */
package com.calnora.teachertcp.base.baserx;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 管理订阅，页面销毁时统一取消。
 */
public class RxManager {
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void add(Subscription m) {
        mCompositeSubscription.add(m);
    }

    public void clear() {
        // After unsubscribe the composite stays cancelled, so any subscription added later is
        // unsubscribed at once.
        mCompositeSubscription.unsubscribe();
    }
}
