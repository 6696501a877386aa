/*
 * Parsed category list in which each entry pairs an id with the name that TabPopupWindow.setData
 * shows as one row.
 */
package com.norbelia.sina.http;

import java.util.List;

public class ArtIndexResult {
    /**
     * Public and unset by default, so getData returns null until the field is assigned.
     */
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
