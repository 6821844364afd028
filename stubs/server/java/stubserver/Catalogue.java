/*
 * Stand-in for the novel-reader app's server (part of StubServer): the books, settings and pages
 * it reads from its data folder.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The stand-in server's data, read once at start: books with their chapter texts, categories,
 * channels, ranks (catalogue.json, books/B/k.txt), server settings (config.json) and H5 pages
 * (pages.json). Also knows how each book is written out in the several JSON shapes the app reads.
 */
final class Catalogue {

    /** Where the data files come from: a folder, or a prefix on the class path. */
    interface Source {
        /** The file's text, or null when there is no such file. */
        String read(String relPath);

        static Source folder(Path dir) {
            return rel -> {
                Path p = dir.resolve(rel);
                try {
                    return Files.isRegularFile(p) ? Files.readString(p, StandardCharsets.UTF_8) : null;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            };
        }

        static Source classpath(String prefix) {
            String pre = prefix.endsWith("/") ? prefix : prefix + "/";
            return rel -> {
                try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(pre + rel)) {
                    return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            };
        }
    }

    record Category(int id, String name, int channel, String sex, String recommend) {}

    record Rank(int id, String name, String intro, String orderBy, int style, String color, List<Integer> children) {}

    static final class Chapter {
        final Book book;
        final int index;    // 1-based
        final int id;       // book id + index
        final String title;
        final String body;  // text without the title line
        final String digest;

        Chapter(Book book, int index, String raw) {
            this.book = book;
            this.index = index;
            this.id = book.id + index;
            String text = raw.replace("\r\n", "\n").strip();
            int nl = text.indexOf('\n');
            this.title = nl < 0 ? text : text.substring(0, nl).strip();
            this.body = nl < 0 ? "" : text.substring(nl + 1).strip();
            this.digest = sha1(text);
        }

        int price() {
            return index > book.freeChapters ? book.price : 0;
        }

        /** The file as served: title line first. */
        String fullText() {
            return title + "\n" + body + "\n";
        }

        String firstParagraph() {
            int nl = body.indexOf('\n');
            return nl < 0 ? body : body.substring(0, nl);
        }

        Chapter prev() {
            return index > 1 ? book.chapters.get(index - 2) : null;
        }

        Chapter next() {
            return index < book.chapters.size() ? book.chapters.get(index) : null;
        }
    }

    static final class Book {
        int id;
        String name, author, intro, recommend, tags, copyrightName, color, createTime, updateTime;
        int fullFlag, readers, freeChapters, price, vipFree, chapterVersion, iconId;
        Category category;
        List<Integer> ranks = new ArrayList<>();
        final List<Chapter> chapters = new ArrayList<>();
        int words;
        /** The readers' rating out of 10 shown on the book's detail page. */
        float score;

        boolean hasPaid() {
            return chapters.stream().anyMatch(c -> c.price() > 0);
        }

        String readerDesc() {
            return readers >= 10000 ? String.format("%.1f万人在读", readers / 10000.0) : readers + "人在读";
        }
    }

    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Rank> ranks = new LinkedHashMap<>();
    final JsonArray channels;
    final JsonObject config;
    final JsonArray pages;

    Catalogue(Source src) {
        JsonObject cat = json(src, "catalogue.json");
        config = json(src, "config.json");
        pages = json(src, "pages.json").getAsJsonArray("pages");
        channels = cat.getAsJsonArray("channels");
        Map<Integer, String> sexOfChannel = new LinkedHashMap<>();
        for (JsonElement e : channels) {
            sexOfChannel.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("sex").getAsString());
        }
        for (JsonElement e : cat.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            int ch = o.get("channel").getAsInt();
            categories.put(o.get("id").getAsInt(), new Category(o.get("id").getAsInt(), o.get("name").getAsString(),
                    ch, sexOfChannel.getOrDefault(ch, "unknown"), s(o, "recommend")));
        }
        for (JsonElement e : cat.getAsJsonArray("ranks")) {
            JsonObject o = e.getAsJsonObject();
            List<Integer> children = new ArrayList<>();
            if (o.has("children")) o.getAsJsonArray("children").forEach(c -> children.add(c.getAsInt()));
            ranks.put(o.get("id").getAsInt(), new Rank(o.get("id").getAsInt(), s(o, "name"), s(o, "intro"),
                    o.has("orderBy") ? s(o, "orderBy") : "readers", i(o, "style"), s(o, "color"), children));
        }
        for (JsonElement e : cat.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = new Book();
            b.id = i(o, "id");
            b.name = s(o, "name");
            b.author = s(o, "author");
            b.intro = s(o, "intro");
            b.recommend = s(o, "recommend");
            b.tags = s(o, "tags");
            b.copyrightName = s(o, "copyrightName");
            b.color = s(o, "color");
            b.createTime = s(o, "createTime");
            b.updateTime = s(o, "updateTime");
            b.fullFlag = i(o, "fullFlag");
            b.readers = i(o, "readers");
            b.score = o.has("score") ? o.get("score").getAsFloat() : 0f;
            b.freeChapters = i(o, "freeChapters");
            b.price = i(o, "price");
            b.vipFree = i(o, "vipFree");
            b.chapterVersion = Math.max(1, i(o, "chapterVersion"));
            b.iconId = i(o, "iconId");
            b.category = categories.get(i(o, "category"));
            if (o.has("ranks")) o.getAsJsonArray("ranks").forEach(r -> b.ranks.add(r.getAsInt()));
            for (int k = 1; ; k++) {
                String raw = src.read("books/" + b.id + "/" + k + ".txt");
                if (raw == null) break;
                b.chapters.add(new Chapter(b, k, raw));
            }
            if (b.chapters.isEmpty() || b.category == null) {
                throw new IllegalStateException("book " + b.id + " has no chapters or no category");
            }
            b.words = b.chapters.stream().mapToInt(c -> c.body.replaceAll("\\s", "").length()).sum();
            books.put(b.id, b);
        }
    }

    // ---- queries ----------------------------------------------------------------------------

    Book book(int id) {
        return books.get(id);
    }

    Chapter chapter(int bookId, int chapterId) {
        Book b = books.get(bookId);
        int k = chapterId - bookId;
        return b == null || k < 1 || k > b.chapters.size() ? null : b.chapters.get(k - 1);
    }

    List<Book> all() {
        return new ArrayList<>(books.values());
    }

    /** orderBy: "readers" (most read first), "cpsUpdateTime" or "createTime" (newest first). */
    static List<Book> sorted(List<Book> list, String orderBy) {
        Comparator<Book> c = switch (orderBy == null ? "" : orderBy) {
            case "cpsUpdateTime", "updateTime" -> Comparator.comparing((Book b) -> b.updateTime).reversed();
            case "createTime" -> Comparator.comparing((Book b) -> b.createTime).reversed();
            default -> Comparator.comparingInt((Book b) -> b.readers).reversed();
        };
        return list.stream().sorted(c.thenComparingInt(b -> b.id)).collect(Collectors.toList());
    }

    List<Book> inRank(int rankId) {
        Rank r = ranks.get(rankId);
        if (r == null) return new ArrayList<>();
        return sorted(all().stream().filter(b -> b.ranks.contains(rankId)).collect(Collectors.toList()), r.orderBy);
    }

    List<Book> ofSex(String sex) {
        return all().stream().filter(b -> sex == null || sex.isEmpty() || sex.equals("unknown")
                || b.category.sex().equals(sex)).collect(Collectors.toList());
    }

    /** Books like this one: same category first, then same channel, then the rest; by readers. */
    List<Book> similar(Book book, List<Integer> exclude, int max) {
        return all().stream()
                .filter(b -> b.id != book.id && !exclude.contains(b.id))
                .sorted(Comparator.comparingInt((Book b) -> b.category.id() == book.category.id() ? 0
                                : b.category.channel() == book.category.channel() ? 1 : 2)
                        .thenComparing(Comparator.comparingInt((Book b) -> b.readers).reversed()))
                .limit(max).collect(Collectors.toList());
    }

    // ---- JSON shapes --------------------------------------------------------------------------

    static String cover(String base, Book b) {
        return base + "/cover/" + b.id + ".png";
    }

    /**
     * One book as a superset of the keys the app's book beans read (Book, BookVaultRankListBean,
     * BookVaultConditionSearchDataBean, BookStoreRankListBean, BookStoreRankNativeListBean,
     * BuiltinBookInfo, RecomBookBean, BookShelfRecommend items). Gson ignores keys a bean lacks.
     */
    static Map<String, Object> card(String base, Book b) {
        Chapter last = b.chapters.get(b.chapters.size() - 1);
        String pic = cover(base, b);
        return Req.map(
                "id", b.id, "bookId", b.id, "wapBookId", b.id,
                "bookName", b.name, "authorName", b.author, "author", b.author,
                "bookPic", pic, "bookCover", pic, "iconUrl", "",
                "intro", b.intro, "bookIntro", b.intro, "recommend", b.recommend, "tips", b.recommend,
                "classify", b.category.channel(), "classifyName", b.category.sex(),
                "classifySecond", b.category.id(), "classifySecondName", b.category.name(),
                "copyrightName", b.copyrightName, "source", "stub",
                "chapterCount", b.chapters.size(), "chapterVerCode", b.chapterVersion,
                "fullFlag", b.fullFlag, "status", 1, "hide", 0, "group", 0,
                "isFee", b.hasPaid() ? 1 : 0, "isVipFree", b.vipFree, "unitCprice", b.price,
                "maxFreeCount", b.freeChapters,
                "latestChapterId", last.id, "latestChapterName", last.title,
                "firstChapterId", String.valueOf(b.id + 1),
                "readers", b.readers, "readerDesc", b.readerDesc(),
                "words", b.words, "words_desc", b.words + "字", "units", "字", "unit", "字",
                "iconId", b.iconId, "showTag", 0, "isGoRead", 0, "type", 1, "dftOpen", 0,
                "tags", b.tags, "createTime", b.createTime, "updateTime", b.updateTime,
                "cpsBookUpdateTime", b.updateTime);
    }

    static List<Map<String, Object>> cards(String base, List<Book> list) {
        return list.stream().map(b -> card(base, b)).collect(Collectors.toList());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static JsonObject json(Source src, String name) {
        String text = src.read(name);
        if (text == null) throw new IllegalStateException("missing data file " + name);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String sha1(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                    .digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
