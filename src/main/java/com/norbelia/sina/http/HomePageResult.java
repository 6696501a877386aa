/*
 * Result holder with one data object of six public String fields, each with a getter. Every value
 * is text, so a numeric-looking field such as tabIndex has to be parsed by whoever uses it.
 */
package com.norbelia.sina.http;

public class HomePageResult {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String status, imgurl, type, url, title, tabIndex;

        public String getStatus() {
            return status;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getTabIndex() {
            return tabIndex;
        }
    }
}
