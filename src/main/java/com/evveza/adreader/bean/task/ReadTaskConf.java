/*
 * Read-only holder of the reward rules; the rewards left today are maxTimes minus doneTimes, e.g.
 * 5 and 2 leave 3.
 */
package com.evveza.adreader.bean.task;

import java.util.List;

/**
 * The reading-time reward: every duration seconds of reading earns coins picked by weight from
 * confs, at most maxTimes a day; doneTimes rewards were given today.
 */
public class ReadTaskConf {
    private List<CoinsConf> confs;
    private int duration;
    private int maxTimes;
    private int doneTimes;

    public List<CoinsConf> getConfs() {
        return confs;
    }

    public int getDuration() {
        return duration;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public int getDoneTimes() {
        return doneTimes;
    }

    /**
     * One choice of the weighted pick: with weights 3 and 1, the first entry is picked three times
     * in four on average.
     */
    public static class CoinsConf {
        private int coins;
        private int weight;

        public int getCoins() {
            return coins;
        }

        public int getWeight() {
            return weight;
        }
    }
}
