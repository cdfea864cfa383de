/*
 * Plain holder for one drawn mark; the constructor sets only type and uuid, so paint, path and
 * rect stay null until the caller fills the one that type uses.
 */
package com.calnora.teachertcp.tagging;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

//一笔涂鸦记录：类型 1 橡皮擦、2/3 画笔用 path，4 椭圆、5 矩形用 rect
public class TaggingRecord {
    public int type;
    public String uuid;//笔画标识，撤销时按它删除
    public Paint paint;
    public Path path;
    public RectF rect;

    public TaggingRecord(int type, String uuid) {
        this.type = type;
        this.uuid = uuid;
    }
}
