/*
 * Turns a downloaded archive into a series of name and text callbacks, one per regular file. unzip
 * sniffs the first bytes: zip data goes straight to a ZipInputStream, and gzip data is inflated in
 * memory. The inflated data, or the raw input when it is not gzip, is then checked for a ustar
 * header and either walked block by block or handed over whole. Every file body is decoded as
 * UTF-8 and delivered synchronously on the calling thread.
 */
package com.evveza.adreader.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压章节压缩包：每个文件名如 "dir/1205.txt"，内容为该章节正文（UTF-8）。
 *
 * Accepts a gzip'd tar archive, a zip archive, or a plain gzip file (reported as one entry named
 * "content"). Directory entries are skipped.
 */
public class GzipUtils {

    public interface Listener {
        void onFileUnzipped(String fileName, String fileContent);
    }

    public static void unzip(byte[] bytes, Listener listener) throws IOException {
        // Fewer than two bytes cannot carry either magic number, so such input, and a missing
        // listener, produce no callbacks at all.
        if (bytes == null || bytes.length < 2 || listener == null) {
            return;
        }
        // Zip local headers begin with the ASCII letters PK.
        if (bytes[0] == 'P' && bytes[1] == 'K') {
            unzipZip(bytes, listener);
            return;
        }
        byte[] data = bytes;
        // Java bytes are signed, so masking with 0xff is needed to compare against the gzip magic
        // 0x1f 0x8b.
        if ((bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                data = readAll(in);
            }
        }
        // Non-gzip input also reaches here unchanged, so a bare tar is walked too and anything
        // else is reported as one text entry.
        if (isTar(data)) {
            untar(data, listener);
        } else {
            listener.onFileUnzipped("content", new String(data, StandardCharsets.UTF_8));
        }
    }

    private static void unzipZip(byte[] bytes, Listener listener) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    listener.onFileUnzipped(entry.getName(), new String(readAll(zip), StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
    }

    private static boolean isTar(byte[] data) {
        // The ustar magic sits at offset 257 of the first header; the length check keeps those
        // reads inside the array.
        return data.length >= 512 && data[257] == 'u' && data[258] == 's' && data[259] == 't'
                && data[260] == 'a' && data[261] == 'r';
    }

    /**
     * Walks 512-byte tar headers: name at 0 (100 bytes), size in octal at 124 (12 bytes), type at
     * 156, ustar name prefix at 345 (155 bytes). Two zero blocks end the archive.
     */
    private static void untar(byte[] data, Listener listener) {
        int pos = 0;
        while (pos + 512 <= data.length) {
            // Stops at the first header whose name starts with a zero byte, which covers the zero
            // end blocks.
            if (data[pos] == 0) {
                break;
            }
            String name = cString(data, pos, 100);
            String prefix = cString(data, pos + 345, 155);
            if (!prefix.isEmpty()) {
                name = prefix + "/" + name;
            }
            // The size is octal text, e.g. "00000001750" is 1000 bytes; a blank field is read as
            // zero.
            long size = Long.parseLong(cString(data, pos + 124, 12).trim().isEmpty()
                    ? "0" : cString(data, pos + 124, 12).trim(), 8);
            byte type = data[pos + 156];
            int start = pos + 512;
            // Clamps the body to the end of the data, so a truncated archive still yields what is
            // there.
            int end = (int) Math.min(data.length, start + size);
            // Only regular files ('0', or a zero byte in old headers) are reported; directories,
            // links and other types are stepped over.
            if (type == '0' || type == 0) {
                listener.onFileUnzipped(name, new String(data, start, end - start, StandardCharsets.UTF_8));
            }
            // Bodies are padded to whole 512-byte blocks: 1000 bytes take two blocks, so the next
            // header is 1536 bytes after this one.
            pos = start + (int) ((size + 511) / 512) * 512;
        }
    }

    private static String cString(byte[] data, int offset, int length) {
        int end = offset;
        // Stops at the first NUL, at the field width or at the end of the data, whichever comes
        // first.
        while (end < offset + length && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
