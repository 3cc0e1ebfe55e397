package com.solrovia.commonlib.voice;

/**
 * 功能描述：定时关闭接口
 */
public interface ClockType {
    /**关闭*/
    int CLOSE = 0;
    /** 当前音频剩余时间*/
    int CURRENT = 1;
    /**10分钟*/
    int TIMED_10 = 2;
    /** 20分钟*/
    int TIMED_20 = 3;
    /**30分钟*/
    int TIMED_30 = 4;
    /**60分钟*/
    int TIMED_60 = 5;
    /**90分钟*/
    int TIMED_90 = 6;
}
