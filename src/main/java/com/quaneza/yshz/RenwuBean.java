/*
 * Holds the parsed task-detail reply: a message, a status code, and one ItemBean per site with its
 * counters.
 */
package com.quaneza.yshz;

import java.util.List;

public class RenwuBean {

    public String msg;
    public int code;
    public List<ItemBean> item;

    public static class ItemBean {

        public String sitename;
        public String desc;
        public int over;
        public int num;
        public int id;
        public int count;
        public int init;

    }
}
