/*
 * Models the reply returned after opening a PPT: an action labelled "PptReturn" and a DataBean
 * holding a success flag, an ID, a message and a list of PptsBean records, one per presentation.
 * The field names and nesting mirror the keys in the sample payload documented below, with Data
 * wrapping the outer object and Ppts holding the per-file records. No constructor is declared, so
 * instances start empty and are filled through the setters.
 */
package com.calnora.teachertcp.bean.ppt;

import com.calnora.teachertcp.base.Order;

import java.util.List;

/**
 * 打开ppt信息返回的ppt数据
 */
public class OpenPptResp extends Order {


    /**
     * Action : PptReturn
     * Data : {"Action":"PptReturn","Suceess":true,"Message":"","ID":0,"Ppts":[{"FullName":"3.ppt","Md5":"aca72a5d5b2515d06fc303a7010b6c51","SlideCount":66},{"FullName":"12.13-3-ar.pptx","Md5":"7588d371e72ea204e92025f293b42542","SlideCount":100}]}
     */

    private String Action = "PptReturn";
    private DataBean Data;

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        /**
         * Suceess : true
         * Message :
         * ID : 0
         * Ppts : [{"FullName":"3.ppt","Md5":"aca72a5d5b2515d06fc303a7010b6c51","SlideCount":66},{"FullName":"12.13-3-ar.pptx","Md5":"7588d371e72ea204e92025f293b42542","SlideCount":100}]
         */

        private boolean Suceess;
        private int ID;
        /**
         * Message is typed as Object, so a caller reading it gets no type guarantee and must check
         * or cast it before use.
         */
        private Object Message;
        /**
         * Ppts stays null until set, and getPpts hands back this same list rather than a copy.
         */
        private List<PptsBean> Ppts;

        public boolean isSuceess() {
            return Suceess;
        }

        public void setSuceess(boolean Suceess) {
            this.Suceess = Suceess;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public Object getMessage() {
            return Message;
        }

        public void setMessage(Object Message) {
            this.Message = Message;
        }

        public List<PptsBean> getPpts() {
            return Ppts;
        }

        public void setPpts(List<PptsBean> Ppts) {
            this.Ppts = Ppts;
        }

        public static class PptsBean {
            /**
             * FullName : 3.ppt
             * Md5 : aca72a5d5b2515d06fc303a7010b6c51
             * SlideCount : 66
             */

            private String FullName;
            private String Md5;
            /**
             * SlideCount is the number of slides in that file, for example 66 in the first sample
             * entry.
             */
            private int SlideCount;

            public String getFullName() {
                return FullName;
            }

            public void setFullName(String FullName) {
                this.FullName = FullName;
            }

            public String getMd5() {
                return Md5;
            }

            public void setMd5(String Md5) {
                this.Md5 = Md5;
            }

            public int getSlideCount() {
                return SlideCount;
            }

            public void setSlideCount(int SlideCount) {
                this.SlideCount = SlideCount;
            }
        }
    }
}
