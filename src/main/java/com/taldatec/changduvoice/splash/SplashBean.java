/*
 * Serializable record for one splash entry: image address, jump address, a validity window and a
 * per-day show limit. SplashBusiness treats BeginTime and EndTime as seconds, multiplying them by
 * 1000 before comparing with the clock, and passes ShowTimes to its daily counter.
 */
package com.taldatec.changduvoice.splash;

import java.io.Serializable;

public class SplashBean implements Serializable {
    private String Img;
    private String Url;
    private long BeginTime;
    private long EndTime;
    private int ShowTimes;

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public long getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(long beginTime) {
        BeginTime = beginTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public int getShowTimes() {
        return ShowTimes;
    }

    public void setShowTimes(int showTimes) {
        ShowTimes = showTimes;
    }
}
