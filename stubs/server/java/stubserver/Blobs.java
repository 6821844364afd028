/*
 * Stand-in for the novel-reader app's server (part of StubServer): covers, archives and H5 pages
 * made on the fly.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Binary answers made on the fly: cover images, tar.gz and zip archives, HTML pages. */
final class Blobs {
    private Blobs() {
    }

    /** A small cover: the book's colour with a lighter band where a title would sit. */
    static byte[] cover(String hex) {
        Color c;
        try {
            c = Color.decode(hex);
        } catch (RuntimeException e) {
            c = Color.GRAY;
        }
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 90, 120);
        g.setColor(c.brighter());
        g.fillRect(8, 20, 74, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A gzip-compressed ustar archive of the given entries (name -> UTF-8 text). */
    static byte[] tarGz(Map<String, String> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                byte[] data = e.getValue().getBytes(StandardCharsets.UTF_8);
                byte[] h = new byte[512];
                put(h, 0, e.getKey(), 100);
                put(h, 100, "0000644", 8);
                put(h, 108, "0000000", 8);
                put(h, 116, "0000000", 8);
                put(h, 124, String.format("%011o", data.length), 12);
                put(h, 136, String.format("%011o", System.currentTimeMillis() / 1000), 12);
                h[156] = '0';
                put(h, 257, "ustar", 6);
                put(h, 263, "00", 2);
                for (int i = 148; i < 156; i++) h[i] = ' ';
                int sum = 0;
                for (byte b : h) sum += b & 0xff;
                put(h, 148, String.format("%06o", sum), 7);
                gz.write(h);
                gz.write(data);
                gz.write(new byte[(512 - data.length % 512) % 512]);
            }
            gz.write(new byte[1024]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(byte[] h, int at, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, at, Math.min(b.length, max));
    }

    static byte[] zip(Map<String, String> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(315532800000L); // a fixed time, so the same entries give the same bytes
                zip.putNextEntry(entry);
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A page: title and text, and a script of the server's own data (not escaped; may be empty). */
    static byte[] html(String title, String body, String script) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1><p>" + esc(body) + "</p>"
                + (script.isEmpty() ? "" : "<script>" + script + "</script>") + "</body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
