/*
 * Starts the app through Tinker's loader rather than running app logic directly. Both constructors
 * pass TinkerApplication the same settings: every patch type enabled, SampleApplicationLike as the
 * delegate class, TinkerLoader as the loader class, and load verification off.
 */
package com.ralvonia.calnora.calnora;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 继承自 {@link TinkerApplication}，应用逻辑由 SampleApplicationLike 代理。
 */
public class CalnoRaApplication extends TinkerApplication {

    public CalnoRaApplication(int tinkerFlags) {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.ralvonia.calnora.calnora.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    public CalnoRaApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.ralvonia.calnora.calnora.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
