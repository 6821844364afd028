/*
 * Starts one StubServer for the whole class on the data folder named by the stubserver.data
 * property (stubs/server/data if unset) and checks its answers with the JDK HttpClient. The
 * helpers build the two request styles the server must accept: urlencoded forms with an optional
 * token header, and the multipart auto-login that makes a new user and returns its token. Tests
 * that touch balances or shelves use fresh users from newUser, so purchases and saved books never
 * carry over between tests. The rank, search and 404 checks read only the fixed data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the app's jobs rest on, checked through HTTP against the stand-in server. */
public class StubServerTest {
    /**
     * One client serves every request; a default HttpClient keeps no cookies, so the server knows
     * a user only by the token header.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(Path.of(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** POSTs a urlencoded form (the newer stack) and returns the envelope. */
    private static JsonObject post(String path, String token, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys go in as given and only values are encoded, so ("a", "1", "b", "x y") gives
            // "a=1&b=x+y"; an odd number of arguments throws ArrayIndexOutOfBoundsException.
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()));
        // The header is sent only when a token is given; anonymous calls pass null.
        if (token != null) b.header("token", token);
        // Every answer is read as a JSON envelope, so a body that is not JSON fails the test here.
        return JsonParser.parseString(send(b).body()).getAsJsonObject();
    }

    /** Logs a new device in the way the older stack posts: multipart with only the dummy field. */
    private static String newUser() throws Exception {
        String boundary = "b" + UUID.randomUUID();
        // One empty field named tmp between the boundary lines, with the CRLFs that multipart
        // needs.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"tmp\"\r\n\r\n\r\n--" + boundary + "--\r\n";
        // A random device id, so every call registers a user that no earlier test has touched.
        String device = UUID.randomUUID().toString();
        JsonObject res = JsonParser.parseString(send(HttpRequest.newBuilder(
                        URI.create(server.baseUrl() + "/userCenter/autoLogin?deviceId=" + device))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body))).body()).getAsJsonObject();
        // The auto-login must answer with code 6, and its data carries the token that the other
        // calls send.
        assertEquals(6, res.get("code").getAsInt());
        return res.getAsJsonObject("data").get("token").getAsString();
    }

    private static JsonArray rankPage(int page, int psize) throws Exception {
        String url = server.baseUrl() + "/goway/goread/app/rank/bookList?rankId=101&page=" + page + "&psize=" + psize;
        return JsonParser.parseString(send(HttpRequest.newBuilder(URI.create(url))).body())
                .getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void rankListIsPagedAndOrderedByReaders() throws Exception {
        // Three books over pages of two come out as 2, then 1, then none past the end.
        JsonArray p1 = rankPage(1, 2), p2 = rankPage(2, 2), p3 = rankPage(3, 2);
        assertEquals(2, p1.size());
        assertEquals(1, p2.size());
        assertEquals(0, p3.size());
        // The one book on page 2 has sort 3, so ranks continue across pages rather than
        // restarting.
        assertEquals(3, p2.get(0).getAsJsonObject().get("sort").getAsInt());
        // Reader counts never rise from one book to the next, and this is checked across the page
        // boundary too.
        assertTrue(p1.get(0).getAsJsonObject().get("readers").getAsInt() >= p1.get(1).getAsJsonObject().get("readers").getAsInt());
        assertTrue(p1.get(1).getAsJsonObject().get("readers").getAsInt() >= p2.get(0).getAsJsonObject().get("readers").getAsInt());
    }

    @Test
    public void vaultSearchFiltersByConditionsAndPages() throws Exception {
        // "500-" leaves the upper bound open and classifySecond is sent empty; every match must be
        // a finished book of at least 500 words, newest first.
        JsonObject full = post("/goway/goread/app/classify/search", null, "classifySecond", "", "wordsRange", "500-",
                "orderBy", "createTime", "fullFlag", "1", "page", "1", "psize", "20").getAsJsonObject("data");
        // Starts above any createTime in four-digit-year form, so the first book always passes the
        // order check.
        String last = "9999";
        for (JsonElement e : full.getAsJsonArray("list")) {
            JsonObject b = e.getAsJsonObject();
            assertEquals(1, b.get("fullFlag").getAsInt());
            assertTrue(b.get("words").getAsInt() >= 500);
            assertTrue(b.get("createTime").getAsString().compareTo(last) <= 0);
            last = b.get("createTime").getAsString();
        }
        // count equals the list size here, since every match fits in one page of 20.
        assertEquals(full.get("count").getAsInt(), full.getAsJsonArray("list").size());

        JsonObject one = post("/goway/goread/app/classify/search", null, "classifySecond", "21",
                "orderBy", "readers", "page", "1", "psize", "20").getAsJsonObject("data");
        // Filtering by classifySecond 21 leaves exactly one book, of that category.
        assertEquals(1, one.get("count").getAsInt());
        assertEquals(21, one.getAsJsonArray("list").get(0).getAsJsonObject().get("classifySecond").getAsInt());

        JsonObject page2 = post("/goway/goread/app/classify/search", null, "orderBy", "readers",
                "page", "2", "psize", "2").getAsJsonObject("data");
        // count is the total over all pages, 5, while the second page of size 2 holds 2 of them.
        assertEquals(5, page2.get("count").getAsInt());
        assertEquals(2, page2.getAsJsonArray("list").size());
    }

    @Test
    public void paidChapterIsRefusedThenBoughtWithBalanceAndRefusedWithout() throws Exception {
        String token = newUser();   // a new user starts with 30; chapters 3 and 4 of book 1000 cost 20
        String dl = "/userCenter/v310/downloadChapter";
        // Chapter 1001 needs no purchase, so it comes back with code 0 and neither flag sent.
        assertEquals(0, post(dl, token, "bookId", "1000", "chapterId", "1001").get("code").getAsInt());

        // Outside the buy view and without auto-buy, chapter 1003 is refused with code 5, and data
        // shows the untouched balance 30 and the price 20.
        JsonObject unpaid = post(dl, token, "bookId", "1000", "chapterId", "1003", "inBuyView", "false", "autoBuy", "false");
        assertEquals(5, unpaid.get("code").getAsInt());
        assertEquals(30, unpaid.getAsJsonObject("data").get("balance").getAsInt());
        assertEquals(20, unpaid.getAsJsonObject("data").get("price").getAsInt());

        // From the buy view the purchase goes through: 30 less 20 leaves 10, which is checked
        // further down.
        JsonObject bought = post(dl, token, "bookId", "1000", "chapterId", "1003", "inBuyView", "true", "autoBuy", "false");
        assertEquals(0, bought.get("code").getAsInt());
        JsonObject info = bought.getAsJsonObject("data");
        String text = send(HttpRequest.newBuilder(URI.create(info.get("contentUrl").getAsString()))).body();
        // The text at contentUrl begins with the chapter name as its first line.
        assertEquals(info.get("chapterName").getAsString(), text.split("\n")[0]);
        // Once bought, the chapter downloads with code 0 and no buy flags.
        assertEquals(0, post(dl, token, "bookId", "1000", "chapterId", "1003").get("code").getAsInt());

        // Chapter 1004 costs 20 against a balance of 10, so even with auto-buy it is refused with
        // code 4 and the balance stays 10.
        JsonObject poor = post(dl, token, "bookId", "1000", "chapterId", "1004", "inBuyView", "true", "autoBuy", "true");
        assertEquals(4, poor.get("code").getAsInt());
        assertEquals(10, poor.getAsJsonObject("data").get("balance").getAsInt());
    }

    @Test
    public void cloudShelfKeepsWhatWasSavedAndPagesIt() throws Exception {
        String token = newUser();
        // Two saves for the same user; book 4000 gets the later updateTime.
        post("/goway/uland/app/cloudyShelf/save", token, "bookId", "1000", "chapterId", "1002", "source", "s",
                "offset", "120", "updateTime", "2024-06-01 10:00:00");
        post("/goway/uland/app/cloudyShelf/save", token, "bookId", "4000", "chapterId", "4003", "source", "s",
                "offset", "0", "updateTime", "2024-06-01 10:05:00");

        // With psize 1 the first page holds only the most recently updated book, while count still
        // reports both.
        JsonObject first = post("/goway/uland/app/cloudyShelf/query?page=1&psize=1", token).getAsJsonObject("data");
        assertEquals(2, first.get("count").getAsInt());
        assertEquals(4000, first.getAsJsonArray("list").get(0).getAsJsonObject().get("bookId").getAsInt());
        JsonObject second = post("/goway/uland/app/cloudyShelf/query?page=2&psize=1", token).getAsJsonObject("data");
        // Book 1000 keeps the chapter and offset it was saved with.
        JsonObject book = second.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1002, book.get("chapterId").getAsInt());
        assertEquals(120, book.get("offset").getAsInt());

        // bookIds names the books to remove, so only 4000 goes.
        post("/goway/uland/app/cloudyShelf/delete", token, "bookIds", "4000");
        assertEquals(1, post("/goway/uland/app/cloudyShelf/query?page=1&psize=10", token)
                .getAsJsonObject("data").get("count").getAsInt());
        // A new user sees an empty shelf, so shelves belong to the token that saved them.
        assertEquals(0, post("/goway/uland/app/cloudyShelf/query?page=1&psize=10", newUser())
                .getAsJsonObject("data").get("count").getAsInt());
    }

    @Test
    public void unknownPathAnswers404() throws Exception {
        // The status code is read without parsing the body.
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/no/such/path"))).statusCode());
    }
}
