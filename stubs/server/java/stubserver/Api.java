/*
 * Stand-in for the novel-reader app's server (part of StubServer): the route table and the
 * answers of every path the app calls, computed from the data and the asking user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.Catalogue.Book;
import stubserver.Catalogue.Chapter;
import stubserver.State.Cloud;
import stubserver.State.User;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.Catalogue.card;
import static stubserver.Catalogue.cards;
import static stubserver.Catalogue.cover;
import static stubserver.Req.map;

/**
 * Every path the app calls, on all of its hosts, told apart by path alone. JSON answers use the
 * envelope {"code", "msg", "data"}; chapter texts, archives, covers, APKs and H5 pages are served
 * as themselves. Answers are computed from the catalogue, the settings and the asking user.
 */
final class Api {

    /** One answer: a status, a content type and the bytes. */
    record Reply(int status, String type, byte[] body) {
        static Reply code(int code, String msg, Object data) {
            byte[] b = Req.GSON.toJson(map("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
            return new Reply(200, "application/json; charset=utf-8", b);
        }

        static Reply ok(Object data) {
            return code(0, "ok", data);
        }

        static Reply fail(String msg) {
            return code(1, msg, null);
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply status(int status, String msg) {
            byte[] b = Req.GSON.toJson(map("code", status, "msg", msg, "data", null)).getBytes(StandardCharsets.UTF_8);
            return new Reply(status, "application/json; charset=utf-8", b);
        }
    }

    interface Handler {
        Reply handle(Req r);
    }

    static final int BATCH = 10;          // chapters per batch download / per archive
    static final int BOOK_GONE = 113008;  // the app's "book unavailable" code
    /** Times as the app reads them (TimeUtils' default pattern), in this machine's zone. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Catalogue cat;
    private final State state;
    private final JsonObject cfg;
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, AtomicInteger> events = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> covers = new ConcurrentHashMap<>();
    private final AtomicLong cloudSeq = new AtomicLong();
    private volatile byte[] ttsArchive;

    Api(Catalogue cat) {
        this.cat = cat;
        this.cfg = cat.config;
        JsonObject users = cfg.getAsJsonObject("users");
        this.state = new State(users.get("newUserBalance").getAsInt(), users.get("newUserCoins").getAsInt());
        registerRoutes();
    }

    Reply dispatch(Req r) {
        try {
            Handler h = routes.get(r.path);
            if (h != null) return h.handle(r);
            if (r.path.startsWith("/oss/chapter/")) return chapterText(r);
            if (r.path.startsWith("/oss/batch/")) return chapterArchive(r);
            if (r.path.startsWith("/cover/")) return coverImage(r);
            if (r.path.startsWith("/apk/")) return apk(r);
            if (isStats(r.path)) return event(r);
            Reply page = h5(r);
            return page != null ? page : Reply.status(404, "no such path: " + r.path);
        } catch (State.UnknownUser e) {
            return Reply.code(2, "token invalid", null);
        } catch (State.Cancelled e) {
            return Reply.code(256, "账号已注销", map("title", "账号已注销",
                    "content", "该账号已注销，无法继续使用。可重新登录或查看注销说明。", "url", "/h5/ucenter/cancel"));
        }
    }

    private void registerRoutes() {
        // users and accounts
        on(this::autoLogin, "/userCenter/autoLogin", "/assemble/app/auth/autoLogin");
        on(this::sendCode, "/goway/uc/app/user/pcode/send");
        on(this::loginByPhone, "/goway/uc/app/user/login/loginByPhone");
        on(this::bindPhone, "/goway/uc/app/user/bind/bindPhone");
        on(r -> social(r, "wx", true), "/goway/uc/app/user/login/loginByWechatCode", "/userCenter/loginByWechat");
        on(r -> social(r, "wx", false), "/goway/uc/app/user/bind/bindWechatByCode", "/userCenter/bindWithWechat");
        on(r -> social(r, "qq", true), "/goway/uc/app/user/login/loginByQQ");
        on(this::logout, "/goway/uc/app/user/login/logout");
        on(this::checkBind, "/goway/uc/app/user/bind/checkBind", "/api/uc/user/check_bind");
        on(this::updateSex, "/goway/uc/app/user/updateSex");
        on(this::firstBook, "/goway/goread/app/shelf/reportFirstBookEvent", "/goway/reader/goway/app/book/firstBook");
        on(r -> Reply.ok(vip(state.user(r))), "/assemble/app/read/getVipInfo", "/api/uc/user/get_vip_info");
        on(this::readConfig, "/assemble/app/read/getInitCfg");
        on(this::personalHome, "/assemble/app/ucenter/home");
        on(this::cancelAccount, "/h5/ucenter/cancel/confirm");
        on(this::exchangeVip, "/goway/act/app/coinVip/exchange");
        on(this::newUserPopup, "/goway/goread/app/config/newbPop/getCfgInfo");
        on(r -> Reply.ok(r.remote), "/noway/app/ip");
        on(this::pushRegister, "/goway/tui/app/user/register", "/yygotui/app/user/register");
        // wallet, coins, records
        on(this::readTask, "/goway/act/app/task/getReadTask");
        on(this::addTimerRecord, "/goway/act/app/task/addTimerRcd");
        on(r -> addCoins(r, "fullScreenCoins"), "/goway/act/app/task/updateFullScreenStatus");
        on(r -> addCoins(r, "wblAdCoins"), "/goway/act/app/task/finishEasyGrowAd");
        on(this::rechargeChecking, "/api/recharge/checking");
        on(this::rechargeOrder, "/h5/recharge/order");
        on(this::signIn, "/h5/signIn");
        on(this::raffleConfig, "/goway/act/app/cashRaffle/getConfInfo");
        on(this::raffleDraw, "/goway/act/app/cashRaffle/draw");
        on(this::rechargeNotify, "/api/recharge/notify");
        on(this::rechargeRecords, "/goway/uc/app/account/getYBRechargeList");
        on(this::vipRecords, "/goway/ads/app/vip/getUserRcdList");
        on(this::consumedBooks, "/assemble/app/asset/getBookList");
        on(this::consumedChapters, "/assemble/app/asset/getBookDetailList");
        on(this::updateAutoBuy, "/asset/updateAuto");
        // chapters
        on(this::downloadChapter, "/userCenter/v310/downloadChapter");
        on(this::chapterListUrl, "/userCenter/downloadChapterList");
        on(this::chapterList, "/userCenter/chapterListData");
        on(this::batch, "/userCenter/batchDLChapter");
        on(this::batchGzip, "/userCenter/v342/batchDLChapter");
        on(this::chapterCount, "/userCenter/getChapterCount");
        // books
        on(this::bookDetail, "/goway/goread/app/book/detail", "/api/book/detail");
        on(this::similarBooks, "/api/book/detailRecomList");
        on(this::shelfBookDetail, "/goway/goread/app/shelf/getBookDetail", "/api/shelf/book/detail", "/api/shelf/book/info");
        on(this::chapterEnd, "/goway/retent/app/chapter/getEndRecommend", "/api/retent/get_chapter_end");
        // store, ranks, vault, search
        on(this::storeMain, "/goway/goread/app/bookStore/getMain");
        on(this::storeChannel, "/goway/goread/app/bookStore/toggle", "/goway/goread/app/bookStore/getSingle");
        on(this::feedModule, "/goway/goread/app/feed/getFeedModuleInfo");
        on(this::sectionBooks, "/goway/goread/app/section/book/list");
        on(this::sectionRecommend, "/goway/goread/app/section/recommend/list");
        on(this::rankTree, "/goway/goread/app/rank/getTreeWithBookByRankId");
        on(this::vaultIndex, "/goway/goread/app/classify/index");
        on(this::rankBooks, "/goway/goread/app/rank/bookList");
        on(r -> Reply.ok(conditions(false)), "/goway/goread/app/classify/getCondition");
        on(r -> Reply.ok(searchConditions()), "/goway/goread/app/search/getCondition");
        on(this::conditionSearch, "/goway/goread/app/classify/search");
        on(this::searchIndex, "/goway/goread/app/search/index");
        on(this::searchKeyword, "/goway/goread/app/search/getBookByKeyword");
        on(this::searchAssociate, "/goway/goread/app/search/getBookByAssociateWord");
        // shelf and cloud shelf
        on(this::builtinBooks, "/goway/goread/app/shelf/getBookList", "/api/shelf/bookList", "/userCenter/buildInBook");
        on(this::pushedBooks, "/goway/goread/app/shelf/pullBook", "/api/shelf/book/pull");
        on(this::shelfRecommend, "/goway/retent/app/shelf/getShelfRecommend", "/api/retent/get_shelf");
        on(this::bannerToggle, "/goway/retent/app/shelf/toggleAdBanner", "/api/shelf/adbanner/toggle");
        on(this::checkState, "/goway/goread/app/book/checkState", "/userCenter/checkBookUpdate");
        on(this::shelfIds, "/api/shelf/book/ids_push");
        on(this::cloudSave, "/goway/uland/app/cloudyShelf/save", "/goway/uland/app/cloudyShelf/add");
        on(this::cloudQuery, "/goway/uland/app/cloudyShelf/query");
        on(this::cloudAll, "/goway/uland/app/cloudyShelf/pull", "/goway/uland/app/cloudyShelf/getAll");
        on(this::cloudGet, "/goway/uland/app/cloudyShelf/get");
        on(this::cloudDelete, "/goway/uland/app/cloudyShelf/delete");
        // app configuration, ads (from ads in config.json: none by default), reports
        on(r -> Reply.ok(Req.absolutize(cfg.get("appInfo"), r.base)), "/assemble/app/basic/getAppInfo");
        on(this::ttsConfig, "/api/act/tts/get_config");
        on(r -> rangedBytes(r, "application/gzip", ttsArchive()), "/apks/baidu/OfflineTTSDatFiles.tar.gz");
        on(this::appUpdate, "/userCenter/checkAppUpdate", "/goway/goinfra/app/pkg/checkAppUpdate");
        on(r -> Reply.ok(adSlot(r).stream().findFirst().orElse(null)), "/api/ad/conf/list");
        on(r -> Reply.ok(adSlot(r)), "/api/ad/conf/new_list");
        on(this::ownAd, "/api/ad/info/get");
        on(r -> Reply.ok(map("jl_btn_show", rewardButton(state.user(r)))), "/api/ad/button/toggle");
        on(this::matrixList, "/goway/retent/app/ads/item/getList");
        on(this::event, "/goway/goread/app/feed/click", "/api/ad/logs/upload");
        on(this::videoReward, "/assemble/app/video/notify", "/api/act/signin/notifyFromGDT");
    }

    private void on(Handler h, String... paths) {
        for (String p : paths) routes.put(p, h);
    }

    // ---- users --------------------------------------------------------------------------------

    private Map<String, Object> userInfo(User u) {
        String nick = cfg.getAsJsonObject("users").get("nickPrefix").getAsString() + u.id;
        return map("userId", u.id, "token", u.token, "phone", mask(u.phone), "wxName", u.wxName,
                "isBind", u.isBind() ? 1 : 0, "sex", u.sex, "nickName", nick,
                "balance", u.balance, "coins", u.coins, "isVip", u.isVip() ? 1 : 0, "vipEndTime", u.vipEndIso());
    }

    private static String mask(String phone) {
        return phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
    }

    private Map<String, Object> vip(User u) {
        return map("readVipEndTime", null, "allVipEndTime", u.vipEndIso(),
                "isVip", u.isVip() ? 1 : 0, "isBind", u.isBind() ? 1 : 0);
    }

    /** Code 6 carries the user to save; the app treats it as success. */
    private Reply loggedIn(User u) {
        return Reply.code(6, "ok", userInfo(state.makeCurrent(u)));
    }

    private Reply autoLogin(Req r) {
        return loggedIn(state.autoLogin(r));
    }

    private Reply sendCode(Req r) {
        String phone = r.str("phone", "mobile");
        if (!phone.matches("\\d{5,15}")) return Reply.fail("手机号格式不正确");
        // No text message goes out here: every phone number gets the single code set as
        // users.smsCode in the settings. A real login service sends each phone a fresh code by
        // SMS.
        state.codeSent(phone, cfg.getAsJsonObject("users").get("smsCode").getAsString());
        return Reply.ok(map("phone", mask(phone), "expire", 60));
    }

    private String smsCode(Req r) {
        return r.str("code", "pcode", "verifyCode", "smsCode", "vcode");
    }

    private Reply loginByPhone(Req r) {
        String phone = r.str("phone", "mobile");
        if (!state.codeMatches(phone, smsCode(r))) return Reply.fail("验证码错误");
        User u = state.byPhone(phone);
        if (u == null) {
            u = state.live(r);
            if (!u.phone.isEmpty()) u = state.create("");
            u.phone = phone;
        }
        return loggedIn(u);
    }

    private Reply bindPhone(Req r) {
        String phone = r.str("phone", "mobile");
        User u = state.user(r);
        if (!state.codeMatches(phone, smsCode(r))) return Reply.fail("验证码错误");
        User owner = state.byPhone(phone);
        if (owner != null && owner != u) return Reply.fail("该手机号已绑定其他账号");
        u.phone = phone;
        return Reply.ok(userInfo(u));
    }

    /** WeChat ("wx") or QQ ("qq") login or bind; the app's auth code stands for the account. */
    private Reply social(Req r, String kind, boolean login) {
        // The authorization code the app sends is used directly as the account id. Nothing is
        // exchanged with WeChat or QQ, whereas their OAuth login trades the code for the user's
        // openid.
        String account = r.str("wechatId", "openId", "openid", "code");
        if (account.isEmpty()) return Reply.fail("缺少授权码");
        boolean wx = kind.equals("wx");
        User owner = wx ? state.byWx(account) : state.byQq(account);
        User u = login ? state.live(r) : state.user(r);
        if (login && owner != null) return loggedIn(owner);
        if (!login && owner != null && owner != u) return Reply.fail("该账号已绑定其他用户");
        if (login && !(wx ? u.wxId : u.qqId).isEmpty()) u = state.create("");
        if (wx) {
            u.wxId = account;
            u.wxName = r.str("wechatName", "nickName").isEmpty()
                    ? "微信用户" + account.substring(Math.max(0, account.length() - 4)) : r.str("wechatName", "nickName");
        } else {
            u.qqId = account;
        }
        return login ? loggedIn(u) : Reply.ok(userInfo(u));
    }

    /** The device goes on as a fresh anonymous user; the old account stays for a later login. */
    private Reply logout(Req r) {
        state.user(r);
        return loggedIn(state.create(""));
    }

    /**
     * The personal centre: the user's record (as userInfo), and for the personal tab the user,
     * VIP state, the configured banners, recommended apps and text links, and the page links.
     * "isLogin" is 1 once the account is bound to a phone, WeChat or QQ; today's reading time
     * counts the read-timer rewards of today.
     */
    private Reply personalHome(Req r) {
        User u = state.user(r);
        JsonObject p = cfg.getAsJsonObject("personal");
        Map<String, Object> out = userInfo(u);
        int minutes = u.tasks.today() * cfg.getAsJsonObject("readTask").get("duration").getAsInt() / 60;
        out.put("user", map("info", map("userId", u.id, "phone", mask(u.phone), "wxName", u.wxName,
                        "nickName", out.get("nickName"), "avatar", "", "isLogin", u.isBind() ? 1 : 0,
                        "account", map("balance", u.balance, "coins", u.coins)),
                "todayReadTime", "今日阅读" + minutes + "分钟", "totalReadTime", null));
        String vipEnd = u.vipEnd == 0 ? null
                : TIME.format(Instant.ofEpochMilli(u.vipEnd));
        out.put("vip", map("endTime", vipEnd, "status", u.isVip() ? 2 : u.vipEnd == 0 ? 0 : 1));
        JsonArray apps = cfg.getAsJsonArray("matrix");
        JsonArray shown = new JsonArray();
        for (int i = 0; i < apps.size() && i < 8; i++) shown.add(apps.get(i));
        out.put("retent", map(
                "banner", map("list", Req.absolutize(p.get("banners"), r.base)),
                "matrix", map("posId", p.get("matrixPosId").getAsInt(), "title", p.get("matrixTitle").getAsString(),
                        "showMore", apps.size() > 4, "list", Req.absolutize(shown, r.base)),
                "textChain", map("list", Req.absolutize(p.get("links"), r.base))));
        out.put("urls", Req.absolutize(p.get("urls"), r.base));
        return Reply.ok(out);
    }

    /** The recommended apps, a page at a time. */
    private Reply matrixList(Req r) {
        List<JsonElement> all = new ArrayList<>();
        Req.absolutize(cfg.getAsJsonArray("matrix"), r.base).getAsJsonArray().forEach(all::add);
        return Reply.ok(map("count", all.size(), "list", Req.page(all, r.integer("page", 1), r.integer("psize", 20))));
    }

    /** The cancel page's confirm button: the asking user's account is cancelled. */
    private Reply cancelAccount(Req r) {
        User u = state.user(r);
        state.cancel(u);
        return Reply.ok(map("userId", u.id, "cancelled", 1));
    }

    private Reply checkBind(Req r) {
        User u = state.user(r);
        return Reply.ok(map("is_bind", u.isBind() ? 1 : 0, "isBind", u.isBind() ? 1 : 0,
                "phone", mask(u.phone), "wxName", u.wxName));
    }

    private Reply updateSex(Req r) {
        String sex = r.str("updateSex", "sex");
        if (!Set.of("boy", "girl", "unknown").contains(sex)) return Reply.fail("性别取值应为 boy/girl/unknown");
        User u = state.user(r);
        u.sex = sex;
        return Reply.ok(userInfo(u));
    }

    /** The first book read decides an unknown reading preference. */
    private Reply firstBook(Req r) {
        User u = state.user(r);
        Book b = cat.book(r.integer("bookId", 0));
        if (b != null && "unknown".equals(u.sex)) u.sex = b.category.sex();
        return Reply.ok(map("sex", u.sex));
    }

    private Reply readConfig(Req r) {
        User u = state.user(r);
        int bookId = r.integer("bookId", 0);
        return Reply.ok(map("vipInfo", vip(u), "jlBtnShow", rewardButton(u), "balance", u.balance, "coins", u.coins,
                "isAutoBuy", u.autoBuy.contains(bookId) ? 1 : 0));
    }

    /** The reader's reward-video button: 1 for a user who is not VIP while the reward-video slot (14) has providers. */
    private int rewardButton(User u) {
        JsonElement slot = cfg.getAsJsonObject("ads").getAsJsonObject("slots").get("14");
        return !u.isVip() && slot != null && slot.isJsonArray() && slot.getAsJsonArray().size() > 0 ? 1 : 0;
    }

    private Reply exchangeVip(Req r) {
        User u = state.user(r);
        int id = r.integer("id", 0);
        for (JsonElement e : cfg.getAsJsonArray("vipExchange")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() != id) continue;
            int cost = o.get("coins").getAsInt(), days = o.get("days").getAsInt();
            synchronized (u) {
                if (u.coins < cost) return Reply.fail("金币不足");
                u.coins -= cost;
                u.vipEnd = Math.max(u.vipEnd, System.currentTimeMillis()) + days * 86_400_000L;
                u.vipRecords.add(0, map("id", id, "days", days, "coins", cost, "time", Instant.now().toString(),
                        "source", r.str("source")));
            }
            Map<String, Object> out = vip(u);
            out.put("coins", u.coins);
            return Reply.ok(out);
        }
        return Reply.fail("没有这个兑换项");
    }

    private Reply newUserPopup(Req r) {
        User u = state.user(r);
        Book b = cat.book(r.integer("bookId", 0));
        boolean show;
        synchronized (u) {
            show = !u.newbPopShown && System.currentTimeMillis() - u.created < 86_400_000L;
            u.newbPopShown = true;
        }
        return Reply.ok(map("isShow", show ? 1 : 0, "bookId", b == null ? 0 : b.id,
                "bookName", b == null ? "" : b.name));
    }

    private Reply pushRegister(Req r) {
        User u = state.user(r);
        u.pushCid = r.str("cid");
        return Reply.ok(map("cid", u.pushCid, "tag", r.str("tag")));
    }

    // ---- coins and wallet --------------------------------------------------------------------

    private Reply readTask(Req r) {
        User u = state.user(r);
        JsonObject t = cfg.getAsJsonObject("readTask");
        return Reply.ok(map("confs", t.get("confs"), "duration", t.get("duration").getAsInt(),
                "maxTimes", t.get("maxTimes").getAsInt(), "doneTimes", u.tasks.today()));
    }

    /** The coins must be one of the configured rewards, and only maxTimes rewards a day count. */
    private Reply addTimerRecord(Req r) {
        User u = state.user(r);
        JsonObject t = cfg.getAsJsonObject("readTask");
        int coins = r.integer("coins", 0);
        boolean allowed = false;
        for (JsonElement c : t.getAsJsonArray("confs")) allowed |= c.getAsJsonObject().get("coins").getAsInt() == coins;
        if (!allowed) return Reply.fail("金币数不合法");
        synchronized (u) {
            if (u.tasks.today() >= t.get("maxTimes").getAsInt()) return Reply.fail("今日阅读奖励已领完");
            u.coins += coins;
            u.tasks.count++;
            return Reply.ok(map("addCoins", coins, "coins", u.coins, "doneTimes", u.tasks.count));
        }
    }

    private Reply addCoins(Req r, String key) {
        User u = state.user(r);
        int add = cfg.getAsJsonObject("readTask").get(key).getAsInt();
        synchronized (u) {
            u.coins += add;
            return Reply.ok(map("addCoins", add, "coins", u.coins));
        }
    }

    /**
     * Daily sign-in of the welfare page: GET tells whether the user signed in today, POST signs in
     * (once a day) and adds the configured coins.
     */
    private Reply signIn(Req r) {
        User u = state.user(r);
        int coins = cfg.getAsJsonObject("signIn").get("coins").getAsInt();
        String today = java.time.LocalDate.now().toString();
        synchronized (u) {
            boolean signed = today.equals(u.signInDate);
            if (!r.method.equals("POST") || signed) {
                return Reply.ok(map("signed", signed, "newly", false, "coins", coins, "total", u.coins));
            }
            u.signInDate = today;
            u.coins += coins;
            return Reply.ok(map("signed", true, "newly", true, "coins", coins, "total", u.coins));
        }
    }

    /** The cash raffle's prizes (condList: id, am in coins) and the user's draws today out of maxDraws. */
    private Reply raffleConfig(Req r) {
        User u = state.user(r);
        JsonObject c = cfg.getAsJsonObject("cashRaffle");
        List<Map<String, Object>> prizes = new ArrayList<>();
        c.getAsJsonArray("prizes").forEach(e -> prizes.add(map("id", e.getAsJsonObject().get("id").getAsInt(),
                "am", e.getAsJsonObject().get("am").getAsInt())));
        synchronized (u) {
            return Reply.ok(map("condList", prizes, "maxDraws", c.get("maxDraws").getAsInt(),
                    "drawnCnt", u.draws.today(), "lastDrawTime", u.lastDrawTime));
        }
    }

    /** One draw while the user has draws left today: a prize by the configured weights, its coins added. */
    private Reply raffleDraw(Req r) {
        User u = state.user(r);
        JsonObject c = cfg.getAsJsonObject("cashRaffle"), prize = null;
        int total = 0;
        for (JsonElement e : c.getAsJsonArray("prizes")) total += e.getAsJsonObject().get("weight").getAsInt();
        int pick = ThreadLocalRandom.current().nextInt(total);
        for (JsonElement e : c.getAsJsonArray("prizes")) {
            prize = e.getAsJsonObject();
            if ((pick -= prize.get("weight").getAsInt()) < 0) break;
        }
        int am = prize.get("am").getAsInt();
        synchronized (u) {
            if (u.draws.today() >= c.get("maxDraws").getAsInt()) return Reply.fail("今日抽奖次数已用完");
            u.coins += am;
            u.draws.count++;
            u.lastDrawTime = Instant.now().toString();
            return Reply.ok(map("id", prize.get("id").getAsInt(), "am", am, "coins", u.coins,
                    "drawnCnt", u.draws.count));
        }
    }

    /**
     * A recharge order for one of the configured amounts (yuan). payData is the Alipay order
     * string as a JSON string literal, the form the app's AliPay reads.
     */
    private Reply rechargeOrder(Req r) {
        User u = state.user(r);
        int amount = r.integer("amount", 0);
        boolean allowed = false;
        for (JsonElement a : cfg.getAsJsonObject("recharge").getAsJsonArray("amounts")) allowed |= a.getAsInt() == amount;
        if (!allowed) return Reply.fail("充值金额不合法");
        State.Order o = state.newOrder(u, amount);
        String orderString = "out_trade_no=" + o.id + "&total_amount=" + amount + "&subject=recharge";
        return Reply.ok(map("orderId", o.id, "amount", amount, "payData", Req.GSON.toJson(orderString)));
    }

    /** Code 0 only for a paid order of this server; unpaid and unknown orders answer code 1. */
    private Reply rechargeChecking(Req r) {
        State.Order o = state.order(r.str("orderId"));
        if (o == null) return Reply.code(1, "订单不存在", map("orderId", r.str("orderId"), "paid", 0));
        if (!o.paid) return Reply.code(1, "订单未支付", map("orderId", o.id, "paid", 0));
        return Reply.ok(map("orderId", o.id, "paid", 1));
    }

    /**
     * The pay provider's notice of a paid order (Alipay's form: out_trade_no, trade_status): the
     * order is paid once and the user's balance rises by recharge.ybPerYuan per yuan.
     */
    private Reply rechargeNotify(Req r) {
        State.Order o = state.order(r.str("out_trade_no"));
        if (o == null || !Set.of("TRADE_SUCCESS", "TRADE_FINISHED").contains(r.str("trade_status"))) {
            return Reply.bytes("text/plain", "fail".getBytes(StandardCharsets.UTF_8));
        }
        User u = state.find(o.userId);
        synchronized (u) {
            if (!o.paid) u.balance += o.amount * ybPerYuan();
            o.paid = true;
        }
        return Reply.bytes("text/plain", "success".getBytes(StandardCharsets.UTF_8));
    }

    private int ybPerYuan() {
        return cfg.getAsJsonObject("recharge").get("ybPerYuan").getAsInt();
    }

    /** The user's paid recharges, newest first. */
    private Reply rechargeRecords(Req r) {
        List<Map<String, Object>> rows = state.paidOrders(state.user(r)).stream()
                .map(o -> map("orderId", o.id, "amount", o.amount, "ybNum", o.amount * ybPerYuan(), "time", o.time))
                .collect(Collectors.toList());
        return paged(r, rows, 20);
    }

    private Reply paged(Req r, List<Map<String, Object>> all, int defSize) {
        return Reply.ok(map("count", all.size(),
                "list", Req.page(all, r.integer("page", 1), r.integer("psize", defSize))));
    }

    private Reply vipRecords(Req r) {
        User u = state.user(r);
        synchronized (u) {
            return paged(r, new ArrayList<>(u.vipRecords), 20);
        }
    }

    private Reply consumedBooks(Req r) {
        User u = state.user(r);
        Map<Integer, Map<String, Object>> byBook = new LinkedHashMap<>();
        synchronized (u) {
            for (Map<String, Object> p : u.purchases) {
                Book b = cat.book((Integer) p.get("bookId"));
                Map<String, Object> row = byBook.computeIfAbsent(b.id, id -> map("bookId", b.id, "bookName", b.name,
                        "bookCover", cover(r.base, b), "chapterCount", 0, "amount", 0));
                row.put("chapterCount", (Integer) row.get("chapterCount") + 1);
                row.put("amount", (Integer) row.get("amount") + (Integer) p.get("price"));
            }
        }
        return paged(r, new ArrayList<>(byBook.values()), 20);
    }

    private Reply consumedChapters(Req r) {
        User u = state.user(r);
        int bookId = r.integer("bookId", 0);
        List<Map<String, Object>> rows;
        synchronized (u) {
            rows = u.purchases.stream().filter(p -> p.get("bookId").equals(bookId)).collect(Collectors.toList());
        }
        return paged(r, rows, 20);
    }

    private Reply updateAutoBuy(Req r) {
        User u = state.user(r);
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        synchronized (u) {
            if (r.flag("autoBuy")) u.autoBuy.add(b.id);
            else u.autoBuy.remove(b.id);
        }
        return Reply.ok(map("bookId", b.id, "autoBuy", u.autoBuy.contains(b.id) ? 1 : 0));
    }

    // ---- chapters -----------------------------------------------------------------------------

    private String sign(String what) {
        return Catalogue.sha1(secret + "|" + what).substring(0, 16);
    }

    /** Free chapters are open; a paid one needs the user and a key made for that user. */
    private String contentUrl(String base, User u, Chapter c) {
        String url = base + "/oss/chapter/" + c.book.id + "/" + c.id + ".txt";
        return c.price() == 0 ? url : url + "?u=" + u.id + "&k=" + sign(u.id + "|" + c.id);
    }

    private static String idOrEnd(Chapter c, String none) {
        return c == null ? none : String.valueOf(c.id);
    }

    /** ChapterInfo as the app reads it; "nextChapterId" is "lastpage" on the last chapter. */
    private Map<String, Object> chapterInfo(String base, User u, Chapter c, boolean withContent) {
        Book b = c.book;
        boolean paid = c.price() > 0;
        Map<String, Object> m = map("chapterID", c.id, "chapterId", c.id, "bookID", b.id, "bookId", b.id,
                "chapterName", c.title, "previousChapterId", idOrEnd(c.prev(), "0"),
                "nextChapterId", idOrEnd(c.next(), "lastpage"), "chapterCount", b.chapters.size(),
                "isVipChapter", paid, "vipChapter", paid, "price", c.price(),
                "isLocked", u.canRead(c) ? 0 : 1, "isFee", b.hasPaid() ? 1 : 0,
                "isSuperUnlock", 0, "unlockPer", 0, "digest", c.digest);
        if (withContent) m.put("contentUrl", contentUrl(base, u, c));
        return m;
    }

    private Map<String, Object> payInfo(Req r, User u, Chapter c) {
        String recharge = r.base + "/h5/recharge?bookId=" + c.book.id + "&chapterId=" + c.id + "&userId=" + u.id;
        return map("balance", u.balance, "price", c.price(), "chapterId", c.id, "title", c.title,
                "content", c.firstParagraph(), "preChapterId", idOrEnd(c.prev(), "0"),
                "nextChapterId", idOrEnd(c.next(), "lastpage"), "isAutoBuy", u.autoBuy.contains(c.book.id) ? 1 : 0,
                "isOpenVideo", 0, "isVipFree", c.book.vipFree, "rechargeUrl", recharge,
                "jumpRechargeUrl", recharge + "&jump=1", "vipUrl", r.base + "/h5/ucenter/privilegeAd?YYFullScreen=1",
                "unlockPer", videoUnlock("per"), "unlockTotal", videoUnlock("total"),
                "unlockUsed", u.unlocks.today(), "isOpenVideo", videoUnlock("total") > 0 ? 1 : 0,
                "isSuperUnlock", 0, "isFee", 1);
    }

    /** The videoUnlock setting (per: chapters one video opens, total: videos a day), 0 when unset. */
    private int videoUnlock(String key) {
        JsonObject v = cfg.has("videoUnlock") ? cfg.getAsJsonObject("videoUnlock") : null;
        return v != null && v.has(key) ? v.get(key).getAsInt() : 0;
    }

    /**
     * A reward video ended with its reward (the ad network's notify; type 2 is a chapter unlock):
     * the locked paid chapters from chapterId on, up to videoUnlock.per of them, become readable,
     * while the user has unlocks left today.
     */
    private Reply videoReward(Req r) {
        int count = events.computeIfAbsent(r.path, p -> new AtomicInteger()).incrementAndGet();
        if (r.integer("type", 0) != 2) return Reply.ok(map("count", count));
        Book b = cat.book(r.integer("bookId", 0));
        Chapter first = b == null ? null : cat.chapter(b.id, r.integer("chapterId", 0));
        if (first == null) return Reply.fail("章节不存在");
        User u = state.user(r);
        synchronized (u) {
            if (u.canRead(first)) return Reply.ok(map("count", count, "unlocked", 0));
            if (u.unlocks.today() >= videoUnlock("total")) return Reply.fail("今日解锁次数已用完");
            int unlocked = 0;
            for (Chapter c : b.chapters) {
                if (c.id < first.id || unlocked >= Math.max(1, videoUnlock("per"))) continue;
                if (!u.canRead(c)) {
                    u.bought.add(c.id);
                    unlocked++;
                }
            }
            u.unlocks.count++;
            return Reply.ok(map("count", count, "unlocked", unlocked, "unlockUsed", u.unlocks.count));
        }
    }

    /**
     * A chapter the user may not read yet is bought when the request says so (inBuyView, autoBuy)
     * or the user turned auto-buy on for the book, and the balance covers the price. Otherwise the
     * answer is code 4 (balance too low) or 5 (not bought) with the pay info.
     */
    private Reply downloadChapter(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        Chapter c = cat.chapter(b.id, r.integer("chapterId", 0));
        if (c == null) return Reply.fail("章节不存在");
        User u = state.user(r);
        synchronized (u) {
            if (!u.canRead(c)) {
                if (r.flag("autoBuy")) u.autoBuy.add(b.id);
                boolean buy = r.flag("inBuyView") || u.autoBuy.contains(b.id);
                if (buy && u.balance >= c.price()) {
                    u.balance -= c.price();
                    u.bought.add(c.id);
                    u.purchases.add(map("bookId", b.id, "chapterId", c.id, "chapterName", c.title,
                            "price", c.price(), "time", Instant.now().toString()));
                } else {
                    boolean poor = u.balance < c.price();
                    return Reply.code(poor ? 4 : 5, poor ? "余额不足" : "章节未购买", payInfo(r, u, c));
                }
            }
            return Reply.ok(chapterInfo(r.base, u, c, true));
        }
    }

    /** Where to fetch the chapter list: all of it on a new version, else what follows chapterId. */
    private Reply chapterListUrl(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        int lastId = b.chapters.get(b.chapters.size() - 1).id;
        int have = r.integer("chapterId", 0);
        boolean sameVersion = r.integer("chapterVersion", 0) == b.chapterVersion;
        boolean all = !sameVersion || have <= b.id || have > lastId;
        int from = all ? b.id + 1 : have + 1;
        return Reply.ok(map("chapterVersion", b.chapterVersion, "isFee", b.hasPaid() ? 1 : 0,
                "isLatest", sameVersion && have == lastId, "isAll", all ? 1 : 0, "chapterCount", b.chapters.size(),
                "chapterUrl", r.base + "/userCenter/chapterListData?bookId=" + b.id + "&from=" + from));
    }

    private Reply chapterList(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        User u = state.user(r);
        int from = r.integer("from", b.id + 1);
        return Reply.ok(b.chapters.stream().filter(c -> c.id >= from)
                .map(c -> chapterInfo(r.base, u, c, false)).collect(Collectors.toList()));
    }

    private Reply chapterCount(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        return Reply.ok(map("bookId", b.id, "chapterCount", b.chapters.size()));
    }

    /** Up to BATCH chapters from chapterId on; ones the user may not read are left out. */
    private Reply batch(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        User u = state.user(r);
        int start = Math.max(1, r.integer("chapterId", b.id + 1) - b.id);
        int end = Math.min(b.chapters.size(), start + BATCH - 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = start; k <= end; k++) {
            Chapter c = b.chapters.get(k - 1);
            if (u.canRead(c)) list.add(chapterInfo(r.base, u, c, true));
        }
        return Reply.ok(map("list", list, "remain", Math.max(0, b.chapters.size() - end)));
    }

    /** Archives of BATCH chapters each, from chapterId to the end: entries "bookId/chapterId.txt". */
    private Reply batchGzip(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        User u = state.user(r);
        int start = Math.max(1, r.integer("chapterId", b.id + 1) - b.id);
        List<String> urls = new ArrayList<>();
        for (int k = start; k <= b.chapters.size(); k += BATCH) {
            int from = b.id + k, to = b.id + Math.min(b.chapters.size(), k + BATCH - 1);
            urls.add(r.base + "/oss/batch/" + b.id + "/" + from + "-" + to + ".tar.gz?u=" + u.id
                    + "&k=" + sign(u.id + "|" + from + "-" + to));
        }
        return Reply.ok(map("type", 1, "gzipUrlList", urls, "batchInfo", null));
    }

    private static final Pattern CHAPTER_FILE = Pattern.compile("/oss/chapter/(\\d+)/(\\d+)\\.txt");
    private static final Pattern ARCHIVE_FILE = Pattern.compile("/oss/batch/(\\d+)/(\\d+)-(\\d+)\\.(tar\\.gz|zip)");

    private User keyHolder(Req r, String what) {
        try {
            User u = state.find(Long.parseLong(r.str("u")));
            return u != null && sign(u.id + "|" + what).equals(r.str("k")) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply chapterText(Req r) {
        Matcher m = CHAPTER_FILE.matcher(r.path);
        Chapter c = m.matches() ? cat.chapter(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
        if (c == null) return Reply.status(404, "no such chapter");
        if (c.price() > 0) {
            User u = keyHolder(r, String.valueOf(c.id));
            if (u == null || !u.canRead(c)) return Reply.status(403, "chapter not bought");
        }
        return Reply.bytes("text/plain; charset=utf-8", c.fullText().getBytes(StandardCharsets.UTF_8));
    }

    private Reply chapterArchive(Req r) {
        Matcher m = ARCHIVE_FILE.matcher(r.path);
        Book b = m.matches() ? cat.book(Integer.parseInt(m.group(1))) : null;
        if (b == null) return Reply.status(404, "no such archive");
        int from = Integer.parseInt(m.group(2)), to = Integer.parseInt(m.group(3));
        User u = keyHolder(r, from + "-" + to);
        if (u == null) return Reply.status(403, "bad key");
        Map<String, String> entries = new LinkedHashMap<>();
        for (Chapter c : b.chapters) {
            if (c.id >= from && c.id <= to && u.canRead(c)) entries.put(b.id + "/" + c.id + ".txt", c.fullText());
        }
        return m.group(4).equals("zip") ? Reply.bytes("application/zip", Blobs.zip(entries))
                : Reply.bytes("application/gzip", Blobs.tarGz(entries));
    }

    private Reply coverImage(Req r) {
        Matcher m = Pattern.compile("/cover/(\\d+)\\.png").matcher(r.path);
        Book b = m.matches() ? cat.book(Integer.parseInt(m.group(1))) : null;
        if (b == null) return Reply.status(404, "no such cover");
        return Reply.bytes("image/png", covers.computeIfAbsent(b.id, id -> Blobs.cover(b.color)));
    }

    // ---- books --------------------------------------------------------------------------------

    private Reply bookDetail(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        Chapter first = b.chapters.get(0);
        Map<String, Object> book = card(r.base, b);
        book.put("words", String.valueOf(b.words));
        book.put("chapterInfo", map("chapterId", first.id, "name", first.title, "content", first.body));
        book.put("recommendList", cards(r.base, cat.similar(b, List.of(), 4)));
        return Reply.ok(map("book", book, "jumpVipUrl", r.base + "/h5/ucenter/privilegeAd?YYFullScreen=1", "style", 1,
                "score", b.score));
    }

    private Reply similarBooks(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        return Reply.ok(cards(r.base, cat.similar(b, r.ids("ignoredIdList"), 6)));
    }

    private Reply shelfBookDetail(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        Chapter c = cat.chapter(b.id, r.integer("chapterId", 0));
        Map<String, Object> m = card(r.base, b);
        m.put("curReadChapterId", String.valueOf(c == null ? b.id + 1 : c.id));
        return Reply.ok(m);
    }

    private Map<String, Object> recommendItem(String base, Book b) {
        Map<String, Object> m = card(base, b);
        m.put("title", b.name);
        m.put("coverContent", b.intro);
        m.put("jumpUrl", base + "/bookStore/bookDetail?bookId=" + b.id);
        m.put("curReadChapterId", "");
        return m;
    }

    /** Shown at the end of chapter startChapter and every chapterStep-th one after it (chapterEnd in config.json). */
    private Reply chapterEnd(Req r) {
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        List<Book> list = cat.similar(b, r.ids("shelfBookIds"), 3);
        JsonObject at = cfg.getAsJsonObject("chapterEnd");
        return Reply.ok(map("id", 1, "name", "读完《" + b.name + "》的人还在读", "type", 1, "priorityType", 1,
                "recomWay", 1, "chapterStep", at.get("chapterStep").getAsInt(),
                "startChapter", at.get("startChapter").getAsInt(), "count", list.size(), "feeType", 0,
                "list", list.stream().map(x -> recommendItem(r.base, x)).collect(Collectors.toList())));
    }

    // ---- store, ranks, vault, search ----------------------------------------------------------

    /** Section ids of the category pages: this plus the category id. */
    private static final int CATEGORY_SECTION = 900;
    /** Feed items' styles by place in the feed: 1 small picture, 2 big picture, 3 big banner, 4 small banner. */
    private static final int[] FEED_STYLES = {2, 1, 1, 3, 3, 4, 4, 1, 1, 1};

    /** A channel of the store: one of the settings' channels, or the page of a category. */
    private JsonObject storeChannel(int id) {
        for (JsonElement e : cfg.getAsJsonArray("store")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        Catalogue.Category c = cat.categories.get(id);
        return c == null ? null : categoryChannel(c);
    }

    /** The page of a category (menus and specials open it): its most read books, then its feed. */
    private static JsonObject categoryChannel(Catalogue.Category c) {
        JsonObject section = new JsonObject();
        section.addProperty("id", CATEGORY_SECTION + c.id());
        section.addProperty("style", 1);
        section.addProperty("displayName", c.recommend().isEmpty() ? c.name() : c.recommend());
        section.addProperty("category", c.id());
        section.addProperty("size", 3);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject ch = new JsonObject();
        ch.addProperty("id", c.id());
        ch.addProperty("name", c.name());
        ch.addProperty("choice", 0);
        ch.addProperty("feedPage", 1);
        ch.addProperty("sex", c.sex());
        ch.addProperty("category", c.id());
        ch.add("sections", sections);
        return ch;
    }

    /** A section of a channel or category page, or, for a tab over a section, the rank the tab names. */
    private JsonObject section(int id) {
        for (JsonElement ch : cfg.getAsJsonArray("store")) {
            for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
            }
        }
        Catalogue.Category c = cat.categories.get(id - CATEGORY_SECTION);
        if (c != null) return categoryChannel(c).getAsJsonArray("sections").get(0).getAsJsonObject();
        Catalogue.Rank rank = cat.ranks.get(id);
        if (rank == null) return null;
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("rank", id);
        s.addProperty("size", Math.max(1, cat.inRank(id).size()));
        return s;
    }

    /** A section's books: a rank (in its order) or all books by readers, narrowed by its filters. */
    private List<Book> booksOf(JsonObject s) {
        List<Book> list = s.has("rank") ? cat.inRank(s.get("rank").getAsInt()) : Catalogue.sorted(cat.all(), "readers");
        return list.stream()
                .filter(b -> !s.has("channel") || b.category.channel() == s.get("channel").getAsInt())
                .filter(b -> !s.has("category") || b.category.id() == s.get("category").getAsInt())
                .filter(b -> !s.has("fullFlag") || b.fullFlag == s.get("fullFlag").getAsInt())
                .collect(Collectors.toList());
    }

    /** The books a channel's feed and banner draw on: its category's, or those of its readers' sex. */
    private List<Book> channelBooks(JsonObject ch) {
        List<Book> books = ch.has("category")
                ? cat.all().stream().filter(b -> b.category.id() == ch.get("category").getAsInt()).collect(Collectors.toList())
                : cat.ofSex(ch.get("sex").getAsString());
        return Catalogue.sorted(books, "readers");
    }

    /** The ranking that "more" on a rank's section opens: the ranking holding the rank, or the rank. */
    private int rankingOf(int rankId) {
        for (Catalogue.Rank r : cat.ranks.values()) {
            if (r.children().contains(rankId)) return r.id();
        }
        return rankId;
    }

    /** The cover of a category's most read book, "" when it has none. */
    private String categoryImage(String base, Catalogue.Category c) {
        return Catalogue.sorted(cat.all(), "readers").stream().filter(b -> b.category.id() == c.id())
                .findFirst().map(b -> cover(base, b)).orElse("");
    }

    private Reply storeMain(Req r) {
        User u = state.user(r);
        JsonArray store = cfg.getAsJsonArray("store");
        boolean sexTab = false;
        for (JsonElement e : store) sexTab |= e.getAsJsonObject().get("sex").getAsString().equals(u.sex);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : store) {
            JsonObject ch = e.getAsJsonObject();
            int choice = sexTab ? (ch.get("sex").getAsString().equals(u.sex) ? 1 : 0) : ch.get("choice").getAsInt();
            out.add(map("id", ch.get("id").getAsInt(), "name", ch.get("name").getAsString(),
                    "choice", choice, "feedPage", ch.get("feedPage").getAsInt()));
        }
        return Reply.ok(out);
    }

    /**
     * A channel's modules top to bottom: banner (its three most read books), menu (its categories,
     * each opening the category's page), sections (books by style; tabs switch a section to a
     * rank, "more" opens a section's ranking, "change a batch" shows a section's other books),
     * special blocks (its categories again, as names or pictures).
     */
    private Reply storeChannel(Req r) {
        JsonObject ch = storeChannel(r.integer(r.str("chanId").isEmpty() ? "id" : "chanId", 0));
        if (ch == null) return Reply.fail("频道不存在");
        List<Map<String, Object>> sections = new ArrayList<>();
        for (JsonElement e : ch.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            List<Book> books = booksOf(s);
            int size = s.get("size").getAsInt();
            boolean ranked = s.has("rank");
            Catalogue.Rank rank = ranked ? cat.ranks.get(s.get("rank").getAsInt()) : null;
            List<Map<String, Object>> tabs = new ArrayList<>();
            if (s.has("tabs")) {
                for (JsonElement t : s.getAsJsonArray("tabs")) {
                    Catalogue.Rank tab = cat.ranks.get(t.getAsInt());
                    if (tab != null) tabs.add(map("id", tab.id(), "displayName", tab.name()));
                }
            }
            List<Book> shown = books.subList(0, Math.min(size, books.size()));
            sections.add(map("id", s.get("id").getAsInt(), "style", s.get("style").getAsInt(),
                    "displayName", s.get("displayName").getAsString(), "subTitle", rank == null ? "" : rank.intro(),
                    "color", s.has("color") ? s.get("color").getAsInt() : 0,
                    "imageUrl", shown.isEmpty() ? "" : cover(r.base, shown.get(0)),
                    "isMore", ranked ? 1 : 0, "hdMoreId", ranked ? rankingOf(rank.id()) : 0,
                    "isChange", !ranked && books.size() > size ? 1 : 0,
                    "realRank", tabs.isEmpty() ? 0 : 1, "tabs", tabs,
                    "list", cards(r.base, shown)));
        }
        boolean page = ch.has("category");
        String sex = ch.get("sex").getAsString();
        List<Book> top = channelBooks(ch);
        List<Map<String, Object>> banners = top.stream().limit(3)
                .map(b -> map("id", b.id, "bookId", b.id, "imageUrl", cover(r.base, b), "jumpUrl", "",
                        "displayName", b.name)).collect(Collectors.toList());
        List<Map<String, Object>> categories = page ? List.of() : cat.categories.values().stream()
                .filter(c -> sex.isEmpty() || c.sex().equals(sex))
                .map(c -> map("id", c.id(), "displayName", c.name(), "imageUrl", categoryImage(r.base, c)))
                .collect(Collectors.toList());
        List<Map<String, Object>> specials = new ArrayList<>();
        if (ch.has("specials") && !categories.isEmpty()) {
            for (JsonElement e : ch.getAsJsonArray("specials")) {
                JsonObject sp = e.getAsJsonObject();
                specials.add(map("id", sp.get("id").getAsInt(), "style", sp.get("style").getAsInt(),
                        "displayName", sp.get("displayName").getAsString(), "list", categories));
            }
        }
        return Reply.ok(map("id", ch.get("id").getAsInt(), "name", ch.get("name").getAsString(),
                "title", ch.get("name").getAsString(), "feedPage", ch.get("feedPage").getAsInt(),
                "feedModuleId", ch.get("id").getAsInt(), "banners", banners, "menus", categories,
                "sections", sections, "specials", specials));
    }

    private Reply feedModule(Req r) {
        JsonObject ch = storeChannel(r.integer("chanId", 0));
        if (ch == null) return Reply.fail("频道不存在");
        List<Book> all = channelBooks(ch);
        int page = r.integer("page", 1), psize = r.integer("psize", 10);
        int at = (Math.max(page, 1) - 1) * Math.max(psize, 1);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Book b : Req.page(all, page, psize)) {
            Map<String, Object> m = card(r.base, b);
            m.put("title", b.recommend.isEmpty() ? b.name : b.recommend);
            m.put("description", b.intro);
            m.put("imageUrl", cover(r.base, b));
            m.put("style", FEED_STYLES[at++ % FEED_STYLES.length]);
            m.put("blockId", page);
            items.add(m);
        }
        return Reply.ok(map("list", items, "page", page, "count", all.size(),
                "hasMore", Math.max(page, 1) * Math.max(psize, 1) < all.size()));
    }

    /** A section's books a page at a time, the ids in priorityBookIds first. */
    private Reply sectionBooks(Req r) {
        JsonObject s = section(r.integer("sectionId", 0));
        if (s == null) return Reply.fail("栏目不存在");
        List<Integer> first = r.ids("priorityBookIds");
        List<Book> books = booksOf(s).stream()
                .sorted(Comparator.comparingInt(b -> first.contains(b.id) ? first.indexOf(b.id) : first.size()))
                .collect(Collectors.toList());
        int page = r.integer("page", 1), psize = r.integer("psize", 10);
        return Reply.ok(map("list", cards(r.base, Req.page(books, page, psize)), "count", books.size(),
                "page", page, "hasMore", Math.max(page, 1) * Math.max(psize, 1) < books.size()));
    }

    /** "Change a batch": the section's books from offset start on, wrapping round. */
    private Reply sectionRecommend(Req r) {
        JsonObject s = section(r.integer("sectionId", 0));
        if (s == null) return Reply.fail("栏目不存在");
        List<Book> books = booksOf(s);
        int size = Math.min(s.get("size").getAsInt(), books.size()), start = Math.max(0, r.integer("start", 0));
        List<Book> out = new ArrayList<>();
        for (int i = 0; i < size; i++) out.add(books.get((start + i) % books.size()));
        return Reply.ok(map("list", cards(r.base, out), "start", books.isEmpty() ? 0 : (start + size) % books.size(),
                "count", books.size()));
    }

    private Reply rankTree(Req r) {
        Catalogue.Rank rank = cat.ranks.get(r.integer("rankId", 0));
        if (rank == null) return Reply.fail("榜单不存在");
        List<Catalogue.Rank> parts = rank.children().isEmpty() ? List.of(rank)
                : rank.children().stream().map(cat.ranks::get).filter(x -> x != null).collect(Collectors.toList());
        List<Map<String, Object>> children = new ArrayList<>();
        for (Catalogue.Rank p : parts) {
            List<Book> books = cat.inRank(p.id());
            if (p.style() == 5) books = books.subList(0, Math.min(3, books.size()));
            children.add(map("id", p.id(), "style", p.style(), "displayName", p.name(), "intro", p.intro(),
                    "imageUrl", books.isEmpty() ? "" : cover(r.base, books.get(0)), "color", colorOf(p.color()),
                    "list", cards(r.base, books)));
        }
        return Reply.ok(map("id", rank.id(), "displayName", rank.name(), "children", children));
    }

    /**
     * A rank's colour "#RRGGBB" as the row colour the app draws: 1 pink (red hues), 2 yellow
     * (orange and yellow hues), 3 blue (blue hues), 0 white (others or none).
     */
    static int colorOf(String hex) {
        if (hex == null || !hex.matches("#[0-9A-Fa-f]{6}")) return 0;
        int rgb = Integer.parseInt(hex.substring(1), 16);
        int red = rgb >> 16 & 0xFF, green = rgb >> 8 & 0xFF, blue = rgb & 0xFF;
        int max = Math.max(red, Math.max(green, blue)), min = Math.min(red, Math.min(green, blue));
        if (max == 0 || (max - min) / (float) max < 0.2f) return 0;
        float d = max - min, hue;
        if (max == red) hue = 60f * (((green - blue) / d + 6f) % 6f);
        else if (max == green) hue = 60f * ((blue - red) / d + 2f);
        else hue = 60f * ((red - green) / d + 4f);
        if (hue < 20f || hue >= 300f) return 1;
        if (hue < 70f) return 2;
        if (hue >= 180f && hue < 260f) return 3;
        return 0;
    }

    private Reply vaultIndex(Req r) {
        User u = state.user(r);
        int want = r.integer("classify", 0), rankWant = r.integer("rankId", 0);
        List<Integer> channelIds = new ArrayList<>();
        int bySex = 0;
        for (JsonElement e : cat.channels) {
            JsonObject o = e.getAsJsonObject();
            channelIds.add(o.get("id").getAsInt());
            if (o.get("sex").getAsString().equals(u.sex)) bySex = o.get("id").getAsInt();
        }
        if (!channelIds.contains(want)) want = bySex != 0 ? bySex : channelIds.get(0);
        List<Map<String, Object>> rankList = cat.ranks.values().stream().filter(x -> x.children().isEmpty())
                .map(x -> map("id", x.id(), "displayName", x.name(), "choice", x.id() == rankWant ? 1 : 0))
                .collect(Collectors.toList());
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : cat.channels) {
            JsonObject o = e.getAsJsonObject();
            int chId = o.get("id").getAsInt();
            List<Map<String, Object>> classify = cat.categories.values().stream().filter(c -> c.channel() == chId)
                    .map(c -> map("id", c.id(), "name", c.name(), "recommend", c.recommend(),
                            "bookList", cards(r.base, Catalogue.sorted(cat.all().stream()
                                    .filter(b -> b.category.id() == c.id()).collect(Collectors.toList()), "readers"))))
                    .collect(Collectors.toList());
            out.add(map("id", chId, "name", o.get("name").getAsString(), "choice", chId == want ? 1 : 0,
                    "items", map("classifyList", classify, "rankList", rankList, "ads", map("banList", List.of()))));
        }
        return Reply.ok(out);
    }

    private Reply rankBooks(Req r) {
        int rankId = r.integer("rankId", 0);
        if (!cat.ranks.containsKey(rankId)) return Reply.fail("榜单不存在");
        List<Book> all = cat.inRank(rankId);
        int page = Math.max(1, r.integer("page", 1)), psize = r.integer("psize", 20);
        List<Map<String, Object>> out = new ArrayList<>();
        int sort = (page - 1) * Math.max(1, psize);
        for (Book b : Req.page(all, page, psize)) {
            Map<String, Object> m = card(r.base, b);
            m.put("sort", ++sort);
            // A rank row shows its heat as readerDesc + units: the count here, its unit apart.
            String heat = b.readerDesc();
            m.put("readerDesc", heat.substring(0, heat.length() - "人在读".length()));
            m.put("units", "人在读");
            out.add(m);
        }
        return Reply.ok(out);
    }

    private List<Map<String, Object>> conditions(boolean withCategories) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (withCategories) {
            List<Map<String, Object>> cats = new ArrayList<>();
            cats.add(map("id", 0, "name", "全部", "value", ""));
            cat.categories.values().forEach(c -> cats.add(map("id", c.id(), "name", c.name(), "value", String.valueOf(c.id()))));
            out.add(map("key", "classifySecond", "choseKey", 0, "list", cats));
        }
        for (JsonElement e : cfg.getAsJsonArray("conditions")) {
            JsonObject o = e.getAsJsonObject();
            out.add(map("key", o.get("key").getAsString(), "choseKey", 0, "list", o.get("list")));
        }
        return out;
    }

    /** Vault filter: category, word range "min-max" (either end may be empty), full flag, order. */
    private Reply conditionSearch(Req r) {
        String category = r.str("classifySecond"), words = r.str("wordsRange"), full = r.str("fullFlag");
        List<Book> found = cat.all().stream()
                .filter(b -> category.isEmpty() || String.valueOf(b.category.id()).equals(category))
                .filter(b -> full.isEmpty() || full.equals("-1") || String.valueOf(b.fullFlag).equals(full))
                .filter(b -> inRange(b.words, words))
                .collect(Collectors.toList());
        found = Catalogue.sorted(found, r.str("orderBy"));
        int page = r.integer("page", 1);
        return Reply.ok(map("list", cards(r.base, Req.page(found, page, r.integer("psize", 20))),
                "count", found.size(), "page", page));
    }

    private static boolean inRange(int n, String range) {
        if (range.isEmpty() || !range.contains("-")) return true;
        String[] p = range.split("-", 2);
        try {
            return (p[0].isEmpty() || n >= Integer.parseInt(p[0].trim())) && (p[1].isEmpty() || n < Integer.parseInt(p[1].trim()));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private Reply searchIndex(Req r) {
        return Reply.ok(map("hotWords", cfg.get("hotWords"),
                "list", cards(r.base, Catalogue.sorted(cat.all(), "readers").stream().limit(5).collect(Collectors.toList()))));
    }

    /** Title matches first, then author, then tags and intro; each group by readers. */
    private List<Book> search(String word) {
        String w = word.trim().toLowerCase(Locale.ROOT);
        if (w.isEmpty()) return new ArrayList<>();
        return Catalogue.sorted(cat.all(), "readers").stream()
                .filter(b -> score(b, w) < 3)
                .sorted(Comparator.comparingInt(b -> score(b, w)))
                .collect(Collectors.toList());
    }

    private static int score(Book b, String w) {
        if (b.name.toLowerCase(Locale.ROOT).contains(w)) return 0;
        if (b.author.toLowerCase(Locale.ROOT).contains(w)) return 1;
        if ((b.tags + b.intro + b.category.name()).toLowerCase(Locale.ROOT).contains(w)) return 2;
        return 3;
    }

    private String keyword(Req r) {
        return r.str("keyword", "keyWord", "kw", "word", "wd", "q");
    }

    /**
     * Books matching the keyword, narrowed by the chosen filters (category ids as "11,12", word
     * range, full flag) and sorted by orderBy when one is chosen (else by relevance); with the
     * best-read books outside the matches as "recommendList".
     */
    private Reply searchKeyword(Req r) {
        String category = r.str("classifySecond"), words = r.str("wordsRange"), full = r.str("fullFlag");
        Set<String> categories = category.isEmpty() ? Set.of() : Set.of(category.split(","));
        List<Book> found = search(keyword(r)).stream()
                .filter(b -> categories.isEmpty() || categories.contains(String.valueOf(b.category.id())))
                .filter(b -> full.isEmpty() || String.valueOf(b.fullFlag).equals(full))
                .filter(b -> inRange(b.words, words))
                .collect(Collectors.toList());
        if (!r.str("orderBy").isEmpty()) found = Catalogue.sorted(found, r.str("orderBy"));
        List<Integer> foundIds = found.stream().map(b -> b.id).collect(Collectors.toList());
        List<Book> recommend = Catalogue.sorted(cat.all(), "readers").stream()
                .filter(b -> !foundIds.contains(b.id)).limit(4).collect(Collectors.toList());
        int page = r.integer("page", 1);
        return Reply.ok(map("count", found.size(), "page", page,
                "list", cards(r.base, Req.page(found, page, r.integer("psize", 20))),
                "recommendList", cards(r.base, recommend)));
    }

    /**
     * The search page's filter blocks (category, then the configured conditions except orderBy)
     * and its sort orders (orderBy; the first is relevance, sent as an empty value).
     */
    private Map<String, Object> searchConditions() {
        List<Map<String, Object>> filters = new ArrayList<>();
        List<Map<String, Object>> cats = new ArrayList<>();
        cat.categories.values().forEach(c -> cats.add(map("id", c.id(), "name", c.name(), "value", String.valueOf(c.id()))));
        filters.add(map("key", "classifySecond", "title", "分类", "maxSelect", 3, "list", cats));
        List<Object> orders = new ArrayList<>();
        orders.add(map("id", 20, "name", "综合", "value", ""));
        for (JsonElement e : cfg.getAsJsonArray("conditions")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("key").getAsString().equals("orderBy")) {
                o.getAsJsonArray("list").forEach(orders::add);
                continue;
            }
            List<Object> choices = new ArrayList<>();
            o.getAsJsonArray("list").forEach(c -> {
                if (!c.getAsJsonObject().get("value").getAsString().isEmpty()) choices.add(c);
            });
            filters.add(map("key", o.get("key").getAsString(), "title", o.get("title").getAsString(),
                    "maxSelect", 1, "list", choices));
        }
        return map("filterList", filters, "order", map("key", "orderBy", "list", orders));
    }

    private Reply searchAssociate(Req r) {
        return Reply.ok(map("list", search(keyword(r)).stream().limit(10)
                .map(b -> map("bookId", b.id, "bookName", b.name, "authorName", b.author, "word", b.name))
                .collect(Collectors.toList())));
    }

    // ---- shelf and cloud shelf ----------------------------------------------------------------

    private Reply builtinBooks(Req r) {
        User u = state.user(r);
        String sex = Set.of("boy", "girl").contains(r.str("sex")) ? r.str("sex") : u.sex;
        Set<Integer> ids = new LinkedHashSet<>();
        Book wanted = cat.book(r.integer("bookId", 0));
        if (wanted != null) ids.add(wanted.id);
        JsonObject builtin = cfg.getAsJsonObject("shelf").getAsJsonObject("builtin");
        builtin.getAsJsonArray(builtin.has(sex) ? sex : "unknown").forEach(e -> ids.add(e.getAsInt()));
        Chapter at = wanted == null ? null : cat.chapter(wanted.id, r.integer("chapterId", 0));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : ids) {
            Book b = cat.book(id);
            if (b == null) continue;
            Map<String, Object> m = card(r.base, b);
            m.put("dftOpen", out.isEmpty() ? 1 : 0);
            m.put("curReadChapterId", at != null && b == wanted ? String.valueOf(at.id) : "");
            out.add(m);
        }
        synchronized (u) {
            u.shelf.addAll(ids);
        }
        return Reply.ok(out);
    }

    /** Books the server pushes onto the shelf: each once per device, never one already there. */
    private Reply pushedBooks(Req r) {
        User u = state.user(r);
        List<Integer> onShelf = r.ids("book_ids");
        Set<Integer> pushed = state.pushed.computeIfAbsent(r.str("deviceId"), d -> ConcurrentHashMap.newKeySet());
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (u) {
            u.shelf.addAll(onShelf);
            for (JsonElement e : cfg.getAsJsonObject("shelf").getAsJsonArray("push")) {
                Book b = cat.book(e.getAsInt());
                if (b == null || u.shelf.contains(b.id) || !pushed.add(b.id)) continue;
                Map<String, Object> m = card(r.base, b);
                m.put("curReadChapterId", "");
                out.add(m);
            }
        }
        return Reply.ok(out);
    }

    private Reply shelfRecommend(Req r) {
        User u = state.user(r);
        JsonObject shelf = cfg.getAsJsonObject("shelf");
        int size = shelf.get("size").getAsInt();
        Set<Integer> skip = new LinkedHashSet<>(r.ids("bookId"));
        synchronized (u) {
            skip.addAll(u.shelf);
        }
        List<Book> banner = cat.inRank(shelf.get("bannerRank").getAsInt()).stream()
                .filter(b -> !skip.contains(b.id)).limit(size).collect(Collectors.toList());
        banner.forEach(b -> skip.add(b.id));
        List<Book> lines = cat.inRank(shelf.get("linesRank").getAsInt()).stream()
                .filter(b -> !skip.contains(b.id)).limit(size).collect(Collectors.toList());
        List<Book> forYou = Catalogue.sorted(cat.ofSex(u.sex), "readers").stream()
                .filter(b -> !r.ids("bookId").contains(b.id)).limit(1).collect(Collectors.toList());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("1", group(r, 1, "书架推荐", banner));
        out.put("2", group(r, 2, "新书速递", lines));
        out.put("3", group(r, 3, "为你推荐", forYou));
        out.put("5", List.of());
        return Reply.ok(out);
    }

    private Map<String, Object> group(Req r, int id, String name, List<Book> books) {
        return map("id", id, "name", name, "type", 1, "recomWay", 1, "feeType", 0, "count", books.size(),
                "list", books.stream().map(b -> recommendItem(r.base, b)).collect(Collectors.toList()));
    }

    /** 1 = recommendation banner, 2 = ad banner (only when ads are configured), 0 = none. */
    private Reply bannerToggle(Req r) {
        int type = cfg.getAsJsonObject("shelf").get("adBannerType").getAsInt();
        boolean ads = cfg.getAsJsonObject("ads").getAsJsonObject("slots").size() > 0;
        return Reply.ok(map("adType", type == 2 && !ads ? 0 : type));
    }

    /**
     * The ad config of the slot siteId: the providers listed for it under ads.slots, in order,
     * each with the slot and the request's book and chapter filled in; none by default.
     */
    private List<JsonObject> adSlot(Req r) {
        int site = r.integer("siteId", 0);
        JsonObject slots = cfg.getAsJsonObject("ads").getAsJsonObject("slots");
        List<JsonObject> out = new ArrayList<>();
        JsonElement list = slots.get(String.valueOf(site));
        if (list == null || !list.isJsonArray()) return out;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject ad = Req.absolutize(e, r.base).getAsJsonObject();
            ad.addProperty("siteId", site);
            ad.addProperty("bookId", r.integer("bookId", 0));
            ad.addProperty("chapterId", r.integer("chapterId", 0));
            out.add(ad);
        }
        return out;
    }

    /** The app's own ad (cp "evveza") whose code the request names, from ads.own; data null when none. */
    private Reply ownAd(Req r) {
        String code = r.str("code");
        JsonElement own = cfg.getAsJsonObject("ads").get("own");
        if (own != null && own.isJsonArray()) {
            for (JsonElement e : own.getAsJsonArray()) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.has("code") && ad.get("code").getAsString().equals(code)) {
                    JsonObject out = Req.absolutize(ad, r.base).getAsJsonObject();
                    if (out.has("image") && out.get("image").getAsString().startsWith("/")) {
                        out.addProperty("image", r.base + out.get("image").getAsString());
                    }
                    return Reply.ok(out);
                }
            }
        }
        return Reply.code(1, "no ad", null);
    }

    private Reply checkState(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonElement data;
        try {
            data = JsonParser.parseString(r.str("data").isEmpty() ? "[]" : r.str("data"));
        } catch (RuntimeException e) {
            return Reply.fail("data 应为 JSON 数组");
        }
        if (!data.isJsonArray()) return Reply.fail("data 应为 JSON 数组");
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int id = o.has("bookId") ? o.get("bookId").getAsInt() : 0;
            int have = o.has("chapterCount") ? o.get("chapterCount").getAsInt() : 0;
            Book b = cat.book(id);
            out.add(map("bookId", id, "updated", b != null && b.chapters.size() > have ? 1 : 0,
                    "del", b == null ? 1 : 0, "fullFlag", b == null ? 0 : b.fullFlag,
                    "chapterCount", b == null ? 0 : b.chapters.size()));
        }
        return Reply.ok(out);
    }

    private Reply shelfIds(Req r) {
        User u = state.user(r);
        synchronized (u) {
            u.shelf.clear();
            u.shelf.addAll(r.ids("book_ids"));
            return Reply.ok(map("count", u.shelf.size()));
        }
    }

    private Map<String, Object> cloudItem(String base, Cloud c) {
        Book b = cat.book(c.bookId);
        Chapter ch = cat.chapter(c.bookId, c.chapterId);
        return map("bookId", c.bookId, "chapterId", c.chapterId, "offset", c.offset, "source", c.source,
                "updateTime", c.updateTime, "bookName", b.name, "bookCover", cover(base, b), "authorName", b.author,
                "copyrightName", b.copyrightName, "chapterCount", b.chapters.size(), "bookType", 0,
                "chapterName", ch == null ? "" : ch.title);
    }

    private List<Map<String, Object>> cloudList(Req r, User u) {
        synchronized (u) {
            return u.cloud.values().stream().sorted(Comparator.comparingLong((Cloud c) -> c.seq).reversed())
                    .map(c -> cloudItem(r.base, c)).collect(Collectors.toList());
        }
    }

    private Reply cloudSave(Req r) {
        User u = state.user(r);
        Book b = cat.book(r.integer("bookId", 0));
        if (b == null) return Reply.code(BOOK_GONE, "书籍已下架", null);
        Chapter c = cat.chapter(b.id, r.integer("chapterId", 0));
        if (c == null) return Reply.fail("章节不存在");
        Cloud e = new Cloud();
        e.bookId = b.id;
        e.chapterId = c.id;
        e.offset = Math.max(0, r.integer("offset", 0));
        e.source = r.str("source");
        e.updateTime = r.str("updateTime").isEmpty() ? TIME.format(Instant.now()) : r.str("updateTime");
        e.seq = cloudSeq.incrementAndGet();
        synchronized (u) {
            u.cloud.put(b.id, e);
        }
        return Reply.ok(cloudItem(r.base, e));
    }

    private Reply cloudQuery(Req r) {
        List<Map<String, Object>> all = cloudList(r, state.user(r));
        return Reply.ok(map("count", all.size(), "list", Req.page(all, r.integer("page", 1), r.integer("psize", 10))));
    }

    private Reply cloudAll(Req r) {
        List<Map<String, Object>> all = cloudList(r, state.user(r));
        return Reply.ok(map("count", all.size(), "list", all));
    }

    private Reply cloudGet(Req r) {
        User u = state.user(r);
        Cloud c;
        synchronized (u) {
            c = u.cloud.get(r.integer("bookId", 0));
        }
        return Reply.ok(c == null ? null : cloudItem(r.base, c));
    }

    private Reply cloudDelete(Req r) {
        User u = state.user(r);
        int deleted = 0;
        synchronized (u) {
            for (int id : r.ids("bookIds")) if (u.cloud.remove(id) != null) deleted++;
            return Reply.ok(map("deleted", deleted, "count", u.cloud.size()));
        }
    }

    // ---- app configuration, reports, pages ----------------------------------------------------

    private byte[] ttsArchive() {
        if (ttsArchive == null) {
            // The archive is built on first use and then reused. It holds only a readme and no
            // voice files, unlike the real offline voice download, which carries the speech data.
            ttsArchive = Blobs.tarGz(Map.of("OfflineTTSDatFiles/README.txt",
                    "Stand-in voice data package: holds no voice.\n"));
        }
        return ttsArchive;
    }

    private Reply ttsConfig(Req r) {
        JsonObject t = Req.absolutize(cfg.get("tts"), r.base).getAsJsonObject();
        t.addProperty("audioSize", ttsArchive().length);
        return Reply.ok(t);
    }

    /** A newer version only when config.json names one above the app's appVersion. */
    private Reply appUpdate(Req r) {
        JsonObject up = cfg.getAsJsonObject("update");
        String latest = up.get("apkVersion").getAsString();
        String mine = r.str("appVersion", "versionName", "version");
        if (mine.isEmpty() || compareVersions(latest, mine) <= 0) return Reply.ok(map());
        List<Map<String, Object>> features = new ArrayList<>();
        up.getAsJsonArray("features").forEach(f -> features.add(map("name", f.getAsString())));
        return Reply.ok(map("url", r.base + "/apk/app-" + latest + ".apk", "apkVersion", latest,
                "title", up.get("title").getAsString(), "list", features,
                "isForceUpdate", up.get("isForceUpdate").getAsBoolean(),
                "autoDownload", up.get("autoDownload").getAsInt(), "webDownload", up.get("webDownload").getAsInt(),
                "finish", 0));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Reply apk(Req r) {
        String latest = cfg.getAsJsonObject("update").get("apkVersion").getAsString();
        if (!r.path.equals("/apk/app-" + latest + ".apk")) return Reply.status(404, "no such package");
        // This serves a zip with one text entry under the package name. It is not an installable
        // APK, unlike a real update package.
        byte[] body = Blobs.zip(Map.of(
                "assets/stand-in.txt", "Stand-in package for version " + latest + "; not installable.\n"));
        return rangedBytes(r, "application/vnd.android.package-archive", body);
    }

    /**
     * A file download. A resumed download asks for the rest with "Range: bytes=N-": 206 with the
     * bytes from N on, or 416 when it already has them all.
     */
    private static Reply rangedBytes(Req r, String type, byte[] body) {
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(r.header("range"));
        if (m.find()) {
            long from = Long.parseLong(m.group(1));
            if (from >= body.length) return Reply.status(416, "range not satisfiable");
            if (from > 0) {
                return new Reply(206, type, java.util.Arrays.copyOfRange(body, (int) from, body.length));
            }
        }
        return Reply.bytes(type, body);
    }

    private static final Pattern STATS = Pattern.compile(
            "/app/.+|/api/(tts|bus|advertisement|uland|history|errLog|turnPage)/.+|/api/shelf/log(Top|Book)");

    static boolean isStats(String path) {
        return STATS.matcher(path).matches();
    }

    /** Reports and telemetry: counted per path and accepted; the last 100 per path are kept. */
    private Reply event(Req r) {
        List<Map<String, String>> kept = reports.computeIfAbsent(r.path, p -> new CopyOnWriteArrayList<>());
        kept.add(new LinkedHashMap<>(r.params));
        if (kept.size() > 100) kept.remove(0);
        return Reply.ok(map("count", events.computeIfAbsent(r.path, p -> new AtomicInteger()).incrementAndGet()));
    }

    /** The parameters of the reports received on the path, oldest first. */
    List<Map<String, String>> reports(String path) {
        return List.copyOf(reports.getOrDefault(path, List.of()));
    }

    /** The H5 page for the path (and its query key, when the page names one), or null. */
    private Reply h5(Req r) {
        for (JsonElement e : cat.pages) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("path").getAsString().equals(r.path)) continue;
            if (p.has("query")) {
                String[] kv = p.get("query").getAsString().split("=", 2);
                if (!r.str(kv[0]).equals(kv[1])) continue;
            }
            User u;
            try {
                u = state.user(r);
            } catch (State.UnknownUser | State.Cancelled ex) {
                u = null;
            }
            String body = p.get("body").getAsString();
            if (u != null) {
                body = body.replace("{balance}", String.valueOf(u.balance)).replace("{coins}", String.valueOf(u.coins))
                        .replace("{vipEnd}", u.vipEnd == 0 ? "未开通" : u.vipEndIso())
                        .replace("{userId}", String.valueOf(u.id));
            }
            String script = p.has("script") ? p.get("script").getAsString() : "";
            return Reply.bytes("text/html; charset=utf-8", Blobs.html(p.get("title").getAsString(), body, script));
        }
        return null;
    }
}
