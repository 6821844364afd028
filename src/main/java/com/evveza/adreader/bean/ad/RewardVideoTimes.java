/*
 * A plain mutable bean that pairs a user id and a date string with a count. The count, times,
 * reads as 0 until set, and its setter stores any int without checks.
 */
package com.evveza.adreader.bean.ad;

public class RewardVideoTimes {
    private String date;
    private String userId;
    private int times;

    public String getDate() {
        return date;
    }

    public int getTimes() {
        return times;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
