/*
 * Holds a list of category entries, each with a name, a web URL, an app URL and a selection flag.
 * Both classes implement Serializable, so instances can be written with Java serialization.
 */
package com.taldatec.changduvoice.categories.bean;

import java.io.Serializable;
import java.util.List;

public class CategoriesResult implements Serializable {

    private List<Categories> Cates;

    public List<Categories> getCates() {
        return Cates;
    }

    public void setCates(List<Categories> cates) {
        Cates = cates;
    }

    public static class Categories implements Serializable{

        private String Name;
        private String Url;
        private String AppUrl;

        /**
         * Public and false by default, with no getter or setter, so callers read and toggle it
         * directly.
         */
        public boolean isChecked = false;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getAppUrl() {
            return AppUrl;
        }

        public void setAppUrl(String appUrl) {
            AppUrl = appUrl;
        }

    }
}
