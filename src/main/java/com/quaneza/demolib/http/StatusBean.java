/*
 * Parsed server reply; Census treats status 200 as success and passes data.info to payment.
 */
package com.quaneza.demolib.http;

public class StatusBean {

    public int code;
    public String id;
    public DataBean data;

    public int status;
    public String msg;
    public int success;
    public int count;
    public int num;

    public static class DataBean {
        public String info;
    }
}
