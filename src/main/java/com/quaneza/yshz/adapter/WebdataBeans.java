/*
 * Holds the sections of the site reply. startad, bannermid and bannerinfo are id, image and url
 * entries, and listtop uses the same fields. list1 and list2 carry only urls, and list3 holds
 * named sites. The tests empty startad, bannermid or bannerinfo to check that screens cope with a
 * section that has no entries.
 */
package com.quaneza.yshz.adapter;

import java.util.List;

public class WebdataBeans {

    public List<InfoBean> startad;
    public List<TopBean> listtop;
    public List<InfoBean> bannermid;
    public List<InfoBean> bannerinfo;
    public List<List1Bean> list1;
    public List<List2Bean> list2;
    public List<List3Bean> list3;

    public static class TopBean {
        public int id;
        public String imgurl;
        public String url;
    }

    public static class InfoBean {
        public int id;
        public String imgurl;
        public String url;
    }

    public static class List1Bean {
        public String url;
    }

    public static class List2Bean {
        public String url;
    }

    public static class List3Bean {
        public String name;
        public String url;
    }
}
