/*
 * Describes a task-list reply. It has a message and status code and one ListBean per task with its
 * owner phone, keywords and counters, plus a nested ItemsBean per site.
 */
package com.quaneza.yshz;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class RenwuListBean {

    public String msg;
    public int code;
    public List<ListBean> list;

    public static class ListBean {

        public int id;
        public String usertel;
        public int over;
        public int mytask;
        public String keys;
        public List<ItemsBean> items;

        /**
         * Implementing MultiItemEntity lets BaseQuickAdapter's multi-type adapters use these rows;
         * getItemType returns 1 for every item.
         */
        public static class ItemsBean implements MultiItemEntity {

            public String sitename;
            public String desc;
            public int id;
            public int count;
            public int init;
            public int over;
            public int num;

            @Override
            public int getItemType() {
                return 1;
            }
        }
    }
}
