/*
 * Stand-in for the novel-reader app's server (part of StubServer): the users and what it keeps
 * per user and device, in memory.
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Users and everything kept per user (balance, coins, VIP, bought chapters, shelf and cloud shelf),
 * and the books pushed to each device, in memory for the server's run. Callers lock on the User
 * while they change it.
 *
 * Who is asking: a "token" (parameter or header, also "X-Token" / "Authorization: Bearer"), else a
 * "userId"/"usrId" (parameter, also inside the signed requests' "_p", or header "X-User-Id"). A
 * request that names nobody (a page's script, the app before its first login) is served for the
 * current user: the one the last login on this server returned (created on first need when nobody
 * has logged in yet).
 */
final class State {

    /** Thrown when a request names a user the server does not know: answered with code 2. */
    static final class UnknownUser extends RuntimeException {
        private static final long serialVersionUID = 1L;

        UnknownUser() {
            super("token invalid", null, false, false);
        }
    }

    /**
     * Thrown when the asking user cancelled the account: answered with code 256 and what the app
     * shows in its cancelled-account dialog.
     */
    static final class Cancelled extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Cancelled() {
            super("account cancelled", null, false, false);
        }
    }

    static final class Cloud {
        int bookId, chapterId, offset;
        String source, updateTime;
        long seq;   // order of the last save, newest first in lists
    }

    static final class User {
        final long id;
        final String token = UUID.randomUUID().toString().replace("-", "");
        final long created = System.currentTimeMillis();
        String deviceId = "", phone = "", wxId = "", wxName = "", qqId = "", sex = "unknown", pushCid = "";
        int balance, coins;
        long vipEnd;                                    // epoch millis; 0 = never VIP
        final Set<Integer> bought = new HashSet<>();    // chapter ids
        final Set<Integer> autoBuy = new HashSet<>();   // book ids with auto-buy on
        final Set<Integer> shelf = new HashSet<>();     // book ids the app said are on its shelf
        final Map<Integer, Cloud> cloud = new LinkedHashMap<>();
        final List<Map<String, Object>> purchases = new ArrayList<>();
        final List<Map<String, Object>> vipRecords = new ArrayList<>();
        final Daily tasks = new Daily();                // read-timer rewards
        final Daily unlocks = new Daily();              // chapter unlocks by reward video
        String signInDate = "";                         // day of the last sign-in (yyyy-MM-dd)
        final Daily draws = new Daily();                // cash raffle draws
        String lastDrawTime;                            // null before the first draw
        boolean newbPopShown;
        boolean cancelled;                              // the user cancelled the account

        User(long id) {
            this.id = id;
        }

        boolean isVip() {
            return vipEnd > System.currentTimeMillis();
        }

        boolean isBind() {
            return !phone.isEmpty() || !wxId.isEmpty() || !qqId.isEmpty();
        }

        boolean canRead(Catalogue.Chapter c) {
            return c.price() == 0 || bought.contains(c.id) || (c.book.vipFree == 1 && isVip());
        }

        String vipEndIso() {
            return vipEnd == 0 ? null : Instant.ofEpochMilli(vipEnd).toString();
        }
    }

    /** A count kept per day: it starts again at 0 on the first use of a new day. */
    static final class Daily {
        private String day = "";                        // yyyy-MM-dd
        int count;

        int today() {
            String now = LocalDate.now().toString();
            if (!now.equals(day)) {
                day = now;
                count = 0;
            }
            return count;
        }
    }

    /**
     * A recharge order an H5 page created. Only the pay provider's notice marks it paid and raises
     * the balance, and no provider reaches this server: only a test's own call sends one.
     */
    static final class Order {
        final String id;
        final long userId;
        final int amount;                               // yuan
        final String time = Instant.now().toString();
        boolean paid;

        Order(String id, long userId, int amount) {
            this.id = id;
            this.userId = userId;
            this.amount = amount;
        }
    }

    /** The books pushed to each device's shelf (by device id): a push reaches a device once. */
    final Map<String, Set<Integer>> pushed = new ConcurrentHashMap<>();

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(1);

    Order newOrder(User u, int amount) {
        Order o = new Order("R" + System.currentTimeMillis() + "-" + nextOrder.getAndIncrement(), u.id, amount);
        orders.put(o.id, o);
        return o;
    }

    Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    /** The user's paid orders, newest first. */
    List<Order> paidOrders(User u) {
        return orders.values().stream().filter(o -> o.userId == u.id && o.paid)
                .sorted(Comparator.comparing((Order o) -> o.time).reversed()).collect(Collectors.toList());
    }

    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final Map<Long, User> byId = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();  // phone -> code sent
    private final AtomicLong nextId = new AtomicLong(10001);
    private final int newBalance, newCoins;
    private volatile User current;

    State(int newBalance, int newCoins) {
        this.newBalance = newBalance;
        this.newCoins = newCoins;
    }

    User create(String deviceId) {
        User u = new User(nextId.getAndIncrement());
        u.balance = newBalance;
        u.coins = newCoins;
        u.deviceId = deviceId == null ? "" : deviceId;
        byToken.put(u.token, u);
        byId.put(u.id, u);
        return u;
    }

    /** The user the request names, or null when it names nobody. Throws when it names a stranger. */
    User named(Req r) {
        String token = r.str("token");
        if (token.isEmpty()) token = r.header("token");
        if (token.isEmpty()) token = r.header("x-token");
        if (token.isEmpty() && r.header("authorization").startsWith("Bearer ")) {
            token = r.header("authorization").substring(7).trim();
        }
        if (!token.isEmpty()) {
            User u = byToken.get(token);
            if (u == null) throw new UnknownUser();
            return u;
        }
        String id = r.str("userId", "usrId");
        if (id.isEmpty()) id = r.header("userId");
        if (id.isEmpty()) id = r.header("x-user-id");
        if (!id.isEmpty()) {
            try {
                User u = byId.get(Long.parseLong(id.trim()));
                if (u != null) return u;
            } catch (NumberFormatException ignored) {
                // fall through
            }
            throw new UnknownUser();
        }
        return null;
    }

    /** The user the request names, else the current user. Throws when that account was cancelled. */
    User user(Req r) {
        User u = named(r);
        if (u == null) {
            synchronized (this) {
                if (current == null) current = create("");
                u = current;
            }
        }
        if (u.cancelled) throw new Cancelled();
        return u;
    }

    /** Like user, but a cancelled account gives way to a new user, who becomes current: logins start afresh. */
    User live(Req r) {
        try {
            return user(r);
        } catch (Cancelled e) {
            return makeCurrent(create(""));
        }
    }

    /** Cancels the account: it answers code 256 from now on and frees its phone and social accounts. */
    void cancel(User u) {
        synchronized (u) {
            u.cancelled = true;
            u.phone = "";
            u.wxId = "";
            u.wxName = "";
            u.qqId = "";
        }
    }

    /** Named user, else one bound to the request's device id, else a new user. Becomes current. */
    User autoLogin(Req r) {
        User u;
        try {
            u = named(r);
        } catch (UnknownUser e) {
            u = null;   // a stale token from an earlier run: start afresh
        }
        String device = r.str("deviceId");
        if (device.isEmpty()) device = r.header("x-device-id");
        if (u != null && u.cancelled) u = null;
        if (u == null && !device.isEmpty()) {
            final String d = device;
            u = byId.values().stream().filter(x -> !x.cancelled && x.deviceId.equals(d)).findFirst().orElse(null);
        }
        if (u == null) u = create(device);
        current = u;
        return u;
    }

    User find(long id) {
        return byId.get(id);
    }

    User makeCurrent(User u) {
        current = u;
        return u;
    }

    User byPhone(String phone) {
        return byId.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
    }

    User byWx(String wx) {
        return byId.values().stream().filter(x -> x.wxId.equals(wx)).findFirst().orElse(null);
    }

    User byQq(String qq) {
        return byId.values().stream().filter(x -> x.qqId.equals(qq)).findFirst().orElse(null);
    }

    void codeSent(String phone, String code) {
        smsCodes.put(phone, code);
    }

    /** True once per code sent: a code is used up by the login or bind that checks it. */
    boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && smsCodes.remove(phone, code);
    }
}
