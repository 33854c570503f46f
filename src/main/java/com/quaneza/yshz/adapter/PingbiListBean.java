/*
 * Plain field holder for a list of block rules; each rule has an id, keywords, page, show, os,
 * city and start and end hours.
 */
package com.quaneza.yshz.adapter;

import java.util.List;

public class PingbiListBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public int id;
        public int isor;
        public String show;
        public String page;
        public String os;
        public String city;
        public String so;
        public int shour;
        public int ehour;
        public String keys;
    }
}
