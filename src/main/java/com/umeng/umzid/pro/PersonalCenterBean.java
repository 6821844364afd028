/*
 * Gson target for the personal-centre answer; PersonalTabPresenterImpl parses it and hands it
 * whole to the tab. None of the object fields has an initial value, so any block the server leaves
 * out stays null. Every step down a chain therefore needs its own null check; for example, the
 * wallet balance is a.a.g.a. Numeric fields missing from the answer stay 0. For the VIP status
 * that reads as never a member, and for isLogin it reads as not bound.
 */
package com.umeng.umzid.pro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The personal centre (URL_PERSON): a the user, b the VIP state, c the operation blocks (banners,
 * recommended apps, text links), d the page links. The VIP state's b is 0 never a member, 1 the
 * membership ended, 2 a member now.
 */
public class PersonalCenterBean {
    @SerializedName("user")
    public User a;
    @SerializedName("vip")
    public c b;
    @SerializedName("retent")
    public Operations c;
    @SerializedName("urls")
    public PageUrls d;

    /**
     * The user: a the record, b today's reading time, c the total reading time (text as shown).
     */
    public static class User {
        @SerializedName("info")
        public UserInfo a;
        @SerializedName("todayReadTime")
        public String b;
        @SerializedName("totalReadTime")
        public String c;

        /**
         * a the user id, b the (masked) phone, c the WeChat name, d the nick name, e the avatar,
         * f 1 once the account is bound (logged in), g the wallet.
         */
        public static class UserInfo {
            /**
             * The id is a long, so ids beyond the int range parse without overflow.
             */
            @SerializedName("userId")
            public long a;
            @SerializedName("phone")
            public String b;
            @SerializedName("wxName")
            public String c;
            @SerializedName("nickName")
            public String d;
            @SerializedName("avatar")
            public String e;
            /**
             * This is an int flag rather than a boolean. Any value other than 1, including the 0
             * left by a missing key, means the account is not bound.
             */
            @SerializedName("isLogin")
            public int f;
            @SerializedName("account")
            public Account g;

            /**
             * a the balance (阅币), b the coins.
             */
            public static class Account {
                /**
                 * Balance and coins are whole numbers. With Gson, a fractional value in the JSON
                 * fails the parse instead of being rounded.
                 */
                @SerializedName("balance")
                public int a;
                @SerializedName("coins")
                public int b;
            }
        }
    }

    /**
     * The operation blocks: a the banners, b the recommended apps, c the text links.
     */
    public static class Operations {
        @SerializedName("banner")
        public Banners a;
        @SerializedName("matrix")
        public AppMatrix b;
        @SerializedName("textChain")
        public TextLinks c;

        /**
         * Wraps the banner list. a stays null when the block has no "list" key, so a missing list
         * and an empty list can be told apart.
         */
        public static class Banners {
            @SerializedName("list")
            public List<Banner> a;

            /**
             * One banner: a its id, b its title, c its image, d the link it opens.
             */
            public static class Banner {
                @SerializedName("id")
                public int a;
                @SerializedName("title")
                public String b;
                @SerializedName("imageUrl")
                public String c;
                @SerializedName("jumpUrl")
                public String d;
            }
        }

        /**
         * a the list's position id, b its title, c whether "more" opens the whole list, d the
         * apps shown on the tab.
         */
        public static class AppMatrix {
            /**
             * The position id is kept as an int, separate from the ids of the apps listed in d.
             */
            @SerializedName("posId")
            public int a;
            @SerializedName("title")
            public String b;
            /**
             * A missing showMore key parses as false.
             */
            @SerializedName("showMore")
            public boolean c;
            @SerializedName("list")
            public List<App> d;

            /**
             * One app: a its id, b its name, c its icon, d the link it opens.
             */
            public static class App {
                /**
                 * App uses the same four keys as MatrixListPage.App, so one app's JSON has the
                 * same shape on the tab and in the full list.
                 */
                @SerializedName("id")
                public int a;
                @SerializedName("title")
                public String b;
                @SerializedName("iconUrl")
                public String c;
                @SerializedName("jumpUrl")
                public String d;
            }
        }

        /**
         * Has the same wrapper shape as Banners. The links sit under "list", and a is null when
         * that key is absent.
         */
        public static class TextLinks {
            @SerializedName("list")
            public List<TextLink> a;

            /**
             * One text link: a its id, b its title, c its description, d the link it opens, e its
             * version (a new version shows the red dot until the user opens it).
             */
            public static class TextLink {
                @SerializedName("id")
                public int a;
                @SerializedName("title")
                public String b;
                @SerializedName("description")
                public String c;
                @SerializedName("jumpUrl")
                public String d;
                /**
                 * The version is kept as text, not as a number, so any comparison of versions is a
                 * string comparison.
                 */
                @SerializedName("version")
                public String e;
            }
        }
    }

    /**
     * The VIP state: a the end time ("yyyy-MM-dd HH:mm:ss"), b 0 never, 1 ended, 2 a member.
     */
    public static class c {
        /**
         * The end time is kept as text. Comparing it with the current time requires parsing the
         * stated pattern first.
         */
        @SerializedName("endTime")
        public String a;
        @SerializedName("status")
        public int b;
    }

    /**
     * The page links: a about us, b login, c feedback, d recharge, e reading preference, f open
     * VIP, g coin records, h withdraw, i withdraw records, j cancel account, k bind phone, l cancel
     * a withdrawal.
     */
    public static class PageUrls {
        /**
         * Each link stays null when its key is missing, because none of them has an initial value.
         */
        @SerializedName("aboutUrl")
        public String a;
        @SerializedName("loginUrl")
        public String b;
        @SerializedName("feedbackUrl")
        public String c;
        @SerializedName("rechargeUrl")
        public String d;
        @SerializedName("readPrefUrl")
        public String e;
        @SerializedName("vipUrl")
        public String f;
        @SerializedName("coinListUrl")
        public String g;
        @SerializedName("withdrawUrl")
        public String h;
        @SerializedName("cashListUrl")
        public String i;
        @SerializedName("cancelAccountUrl")
        public String j;
        @SerializedName("bindPhoneUrl")
        public String k;
        @SerializedName("cancelWithdrawUrl")
        public String l;
    }
}
