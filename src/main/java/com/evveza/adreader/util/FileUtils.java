/*
 * Reads and writes whole files as text or bytes and deletes files. Failures show up as printed
 * stack traces and return values rather than thrown exceptions. Each method opens its own streams
 * and closes them in a finally block, so no state carries over between calls.
 */
package com.evveza.adreader.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Returns the whole file decoded with the platform default charset, or null when the file is
     * null, missing or cannot be read.
     */
    public static String readText(File file) {
        FileInputStream in = null;
        BufferedInputStream bin = null;
        ByteArrayOutputStream out = null;
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            bin = new BufferedInputStream(in);
            out = new ByteArrayOutputStream();
            // Copies in 10240-byte chunks. read returns -1 at end of stream, which ends the loop;
            // it cannot return 0 here because the buffer is not empty.
            byte[] buf = new byte[1024 * 10];
            int readBytes = 0;
            while ((readBytes = bin.read(buf)) > 0) {
                out.write(buf, 0, readBytes);
            }
            out.flush();
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped on its own, so a failure closing one stream still lets the
            // others be closed.
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Replaces the file's contents rather than appending, writing the content's bytes in the
     * platform default charset. It returns false when opening or writing throws, for example when
     * the parent directory is missing, and a null content also gives false.
     */
    public static boolean writeText(File file, String content) {
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(content.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Replaces the file's contents with data and returns the same File object whether or not the
     * write succeeded, so the return value cannot signal success.
     */
    public static File writeBytes(File file, byte[] data) {
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(data);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Ignores null. A directory has its direct children deleted and then itself. File.delete
     * removes only empty directories, so a child directory with contents survives, and its parent
     * then survives too. Any exception is swallowed.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
                file.delete();
            } else if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }
}
