/*
 * Holds a reply's code together with its keywords as one string.
 */
package com.quaneza.yshz.adapter;

public class YusheKeysBean {

    public int code;
    public String keys;
}
