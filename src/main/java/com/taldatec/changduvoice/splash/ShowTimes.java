package com.taldatec.changduvoice.splash;

import java.io.Serializable;

/**
 * Splash display record of one day (yyMMdd): whether it is the first start and how often the splash showed.
 */
public class ShowTimes implements Serializable {
    private String Day;
    private boolean First;
    private int Times;

    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public boolean isFirst() {
        return First;
    }

    public void setFirst(boolean first) {
        First = first;
    }

    public int getTimes() {
        return Times;
    }

    public void setTimes(int times) {
        Times = times;
    }
}
