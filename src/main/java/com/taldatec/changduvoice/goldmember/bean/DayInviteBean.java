/*
 * Serializable record of one invite entry with head, name, source and time, all kept as Strings.
 * Each setter stores its value unchanged with no validation, and each getter returns null until
 * its setter has run.
 */
package com.taldatec.changduvoice.goldmember.bean;

import java.io.Serializable;

public class DayInviteBean implements Serializable{

    private String Head;
    private String Name;
    private String Source;
    private String Time;

    public String getHead() {
        return Head;
    }

    public void setHead(String head) {
        Head = head;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
