/*
 * Mutable day record: made for a date with a zero count, the count then raised through
 * setSentTimes, while the date has no setter.
 */
package com.evveza.adreader.bean.task;

/**
 * The read timer's coin record for one day: the date ("yyyy-MM-dd") and how many coin rewards
 * were sent on it.
 */
public class ReadTimerCoins {
    private String date;
    private int sentTimes;

    public ReadTimerCoins(String date) {
        this.date = date;
        this.sentTimes = 0;
    }

    public String getDate() {
        return date;
    }

    public int getSentTimes() {
        return sentTimes;
    }

    public void setSentTimes(int sentTimes) {
        this.sentTimes = sentTimes;
    }
}
