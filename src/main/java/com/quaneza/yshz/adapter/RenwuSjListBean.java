/*
 * Holds a list of tasks, each with an id and its keywords.
 */
package com.quaneza.yshz.adapter;

import java.util.List;

public class RenwuSjListBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public int id;
        public String keys;
    }
}
