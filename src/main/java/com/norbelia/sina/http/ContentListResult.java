/*
 * Holds a parsed list response: a status code, an info message and a list of content items, each
 * carrying text, links, share data, view counters and a numeric id.
 */
package com.norbelia.sina.http;

import java.util.ArrayList;

public class ContentListResult {
    public int status;
    public String info;
    public ArrayList<ContentListBean> data;
    /**
     * An inner (non-static) class, so each item instance belongs to an enclosing ContentListResult
     * instance.
     */
    public class ContentListBean
    {
        public String clicks;
        public String shares;
        public String isClicksView;
        public String isSharesView;
        public String path;
        public String thumb;
        public String price;
        public String url1;
        public String share_url;
        public String description;
        public String title;
        public String url;
        public int id;

    }

}
