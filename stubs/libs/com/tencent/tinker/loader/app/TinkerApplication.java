// Stand-in for Tinker's TinkerApplication (library not served): no patch loading. It keeps the
// names it is given, creates the delegate named by string (a class with an (Application)
// constructor) and hands it onCreate.
package com.tencent.tinker.loader.app;

import android.app.Application;

public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final String loaderClassName;
    private final boolean tinkerLoadVerifyFlag;
    private Object delegate;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.loaderClassName = loaderClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            delegate = Class.forName(delegateClassName, false, getClassLoader())
                    .getConstructor(Application.class).newInstance(this);
            delegate.getClass().getMethod("onCreate").invoke(delegate);
        } catch (Exception e) {
            throw new IllegalStateException("createDelegate failed: " + delegateClassName, e);
        }
    }
}
