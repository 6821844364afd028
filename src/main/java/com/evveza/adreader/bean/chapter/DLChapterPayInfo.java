/*
 * Holds one chapter's pay and unlock state as plain properties: the reader's balance, the chapter
 * price, the recharge and VIP links, the video-unlock counters and the neighbouring chapter ids.
 * Every value is stored and returned exactly as set, with no checks between related fields.
 */
package com.evveza.adreader.bean.chapter;

public class DLChapterPayInfo {
    /**
     * balance and price are separate ints; nothing here compares them or decides whether the
     * chapter is affordable.
     */
    private int balance;
    /**
     * chapterId is an int, while preChapterId and nextChapterId are Strings, so moving between
     * them needs a conversion.
     */
    private int chapterId;
    private String content;
    private int isAutoBuy;
    private int isOpenVideo;
    private int isVipFree;
    private String jumpRechargeUrl;
    private String nextChapterId;
    private String preChapterId;
    private int price;
    private String rechargeUrl;
    private String title;
    private int unlockPer;
    /**
     * unlockTotal, unlockUsed and unlockPer are stored independently, and nothing keeps unlockUsed
     * at or below unlockTotal.
     */
    private int unlockTotal;
    private int unlockUsed;
    private String vipUrl;
    /**
     * 1 when one video unlocks several chapters (unlockPer).
     */
    private int isSuperUnlock;
    /**
     * 1 when the book has paid chapters.
     */
    private int isFee;

    public int getBalance() {
        return this.balance;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public String getContent() {
        return this.content;
    }

    public int getIsAutoBuy() {
        return this.isAutoBuy;
    }

    public int getIsOpenVideo() {
        return this.isOpenVideo;
    }

    public int getIsVipFree() {
        return this.isVipFree;
    }

    public String getJumpRechargeUrl() {
        return this.jumpRechargeUrl;
    }

    public String getNextChapterId() {
        return this.nextChapterId;
    }

    public String getPreChapterId() {
        return this.preChapterId;
    }

    public int getPrice() {
        return this.price;
    }

    public String getRechargeUrl() {
        return this.rechargeUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUnlockPer() {
        return this.unlockPer;
    }

    public int getUnlockTotal() {
        return this.unlockTotal;
    }

    public int getUnlockUsed() {
        return this.unlockUsed;
    }

    public String getVipUrl() {
        return this.vipUrl;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsAutoBuy(int isAutoBuy) {
        this.isAutoBuy = isAutoBuy;
    }

    public void setIsOpenVideo(int isOpenVideo) {
        this.isOpenVideo = isOpenVideo;
    }

    public void setIsVipFree(int isVipFree) {
        this.isVipFree = isVipFree;
    }

    public void setJumpRechargeUrl(String jumpRechargeUrl) {
        this.jumpRechargeUrl = jumpRechargeUrl;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPreChapterId(String preChapterId) {
        this.preChapterId = preChapterId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnlockPer(int unlockPer) {
        this.unlockPer = unlockPer;
    }

    public void setUnlockTotal(int unlockTotal) {
        this.unlockTotal = unlockTotal;
    }

    public void setUnlockUsed(int unlockUsed) {
        this.unlockUsed = unlockUsed;
    }

    public void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    /**
     * Returns 0 until setIsSuperUnlock runs.
     */
    public int getIsSuperUnlock() {
        return isSuperUnlock;
    }

    public void setIsSuperUnlock(int isSuperUnlock) {
        this.isSuperUnlock = isSuperUnlock;
    }

    public int getIsFee() {
        return isFee;
    }

    public void setIsFee(int isFee) {
        this.isFee = isFee;
    }
}
