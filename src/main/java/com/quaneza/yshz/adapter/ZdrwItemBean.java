/*
 * Holds a reply's code together with one RenwuBean.ItemBean task entry.
 */
package com.quaneza.yshz.adapter;

import com.quaneza.yshz.RenwuBean;

public class ZdrwItemBean {

    public int code;
    public RenwuBean.ItemBean item;
}
