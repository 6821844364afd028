/*
 * Plain holder with public fields shared by all record kinds; each record fills only the fields of
 * its kind, leaving the rest at Java defaults.
 */
package com.evveza.adreader.bean.user;

import java.util.List;

/**
 * One page of the user's records {count, list}: VIP records (id, days, coins, time, source),
 * recharges (orderId, amount in yuan, ybNum, time) or consumption per book (bookId, bookName,
 * chapterCount, amount).
 */
public class RecordList {
    public int count;
    public List<Record> list;

    public static class Record {
        public int id;
        public int days;
        public int coins;
        public String time;
        public String source;
        public String orderId;
        /**
         * An int, so recharge amounts are whole yuan only.
         */
        public int amount;
        public int ybNum;
        public int bookId;
        public String bookName;
        public int chapterCount;
    }
}
