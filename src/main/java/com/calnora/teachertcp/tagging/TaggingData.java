/*
 * Holds the drawing state for one image: the stroke records, the undone records kept for redo, and
 * three bitmaps.
 */
package com.calnora.teachertcp.tagging;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

//画笔数据
public class TaggingData {
    public List<TaggingRecord> mTaggingRecordList = new ArrayList<TaggingRecord>();//图片涂鸦记录列表
    public List<TaggingRecord> strokeRedoList = new ArrayList<TaggingRecord>();//已经撤销的操作列表
    public Bitmap backgroundBM = null;//有备注信息
    public Bitmap thumbnailBM = null;//备注信息的小图
    public Bitmap BM = null;//图片本体

    /**
     * Each non-null bitmap is recycled and its field set to null, so a second call finds nothing
     * left to recycle. Both lists are then emptied.
     */
    public void destroy() {
        if (backgroundBM != null) {
            backgroundBM.recycle();
            backgroundBM = null;
        }
        if (thumbnailBM != null) {
            thumbnailBM.recycle();
            thumbnailBM = null;
        }
        if (BM != null) {
            BM.recycle();
            BM = null;
        }
        mTaggingRecordList.clear();
        strokeRedoList.clear();
    }
}
