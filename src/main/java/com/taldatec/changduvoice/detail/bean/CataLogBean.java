/*
 * Holds, as Serializable beans, one page of a chapter list: a page count and the chapters on that
 * page. Nothing is checked or derived; each getter returns exactly what its setter stored, so an
 * unset list stays null and unset numbers stay 0. The nested class also carries two values,
 * NewName and State, that the batch download list sets on the same objects it reads.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of an album's chapter list (CataLogRequest): the page count and the chapters.
 */
public class CataLogBean implements Serializable {
    /**
     * Kept as a String, so callers parse it before using it as a number.
     */
    private String PageCount;
    private List<ItemsBean> Items;

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String pageCount) {
        PageCount = pageCount;
    }

    public List<ItemsBean> getItems() {
        return Items;
    }

    public void setItems(List<ItemsBean> items) {
        Items = items;
    }

    /**
     * A chapter. License is "0" free, "1" to pay, "2" paid (NetParamConstants); Length is in
     * seconds, Size in MB; State and NewName are kept by the batch download list.
     */
    public static class ItemsBean implements Serializable {
        /**
         * Index is a String like the page count, not a numeric position.
         */
        private String Index;
        private String Name;
        private String NewName;
        private String License;
        /**
         * Primitive int and float, so a chapter without a length or size reads as 0 rather than
         * null.
         */
        private int Length;
        private float Size;
        private String UpdateTime;
        /**
         * An int default of 0 is what every chapter starts with before the download list sets its
         * state.
         */
        private int State;

        public String getIndex() {
            return Index;
        }

        public void setIndex(String index) {
            Index = index;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getNewName() {
            return NewName;
        }

        public void setNewName(String newName) {
            NewName = newName;
        }

        public String getLicense() {
            return License;
        }

        public void setLicense(String license) {
            License = license;
        }

        public int getLength() {
            return Length;
        }

        public void setLength(int length) {
            Length = length;
        }

        public float getSize() {
            return Size;
        }

        public void setSize(float size) {
            Size = size;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String updateTime) {
            UpdateTime = updateTime;
        }

        public int getState() {
            return State;
        }

        public void setState(int state) {
            State = state;
        }
    }
}
