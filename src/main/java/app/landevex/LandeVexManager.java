/*
 * Collects analytics lines in a log file under the app's external files directory and, on a
 * background timer, uploads them in batches through BiUploader. writeLandeVex appends lines to the
 * live log. Every 90 seconds loadBiData moves that log aside, splits it into retry files of up to
 * 1000 lines and uploads every retry file in the folder, deleting each one only when its upload
 * succeeds. The two sides share nothing but these files. init must run once with a Context before
 * getInstance returns anything but null.
 */
package app.landevex;

import android.content.Context;

import com.evveza.adreader.util.DebugLog;

import app.core.data.report.net.BiUploader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class LandeVexManager {
    /**
     * Null until init runs; volatile so the double-checked assignment in init is seen by other
     * threads.
     */
    private static volatile LandeVexManager instance = null;
    private Context context = null;
    private TimerTask task = null;
    private Timer timer = null;

    /**
     * Starting the timer here means the first upload pass runs 90 seconds after init.
     */
    private LandeVexManager(Context context) {
        this.context = context;
        startTimer();
    }

    /**
     * Retry file ids are the id from SpeechPrefs followed by the current milliseconds, e.g. id
     * "u1" at 123456 ms gives "u1123456".
     */
    private String makeLogName(){
        return SpeechPrefs.getId(context) + System.currentTimeMillis();
    }

    private void startTimer() {
        // Runs on the Timer's own background thread, never on the caller of init.
        task = new TimerTask() {@Override public void run() {
            onTick();
            loadBiData();
        }};
        timer = new Timer();
        // Fixed-delay schedule: first run after 90000 ms, and each later run 90000 ms after the
        // previous one actually ran.
        timer.schedule(task, 90000, 90000);
    }

    private void loadBiData(){
        File upFile = getExternalFile(this.context, "app/bi/landevex_temp.txt");
        if (upFile == null){
            DebugLog.logDebugDefault("loadBiData upFile is null !!!");

            return;
        }
        // When no temp file is left over, the live log is renamed to the temp name first, so
        // writes arriving during the split start a fresh landevex.txt instead of mixing into the
        // batch being split.
        if (!upFile.exists()){
            File biFile = getExternalFile(this.context, "app/bi/landevex.txt");
            if (upFile == null){
                DebugLog.logDebugDefault("loadBiData biFile is null !!!");

                return;
            }
            if (biFile.exists()) {
                renameFile(biFile, upFile);
            }
        }
        if (!upFile.exists()){
            return;
        }
        // Holds the chunk being built; cleared after each retry file is written.
        List<String> list = new ArrayList();
        List<String> lines = readLines(upFile);
        ListIterator<String> listIterator = lines.listIterator();

        // split the pending log into retry files of at most 1000 lines
        while (listIterator.hasNext()){
            String string = listIterator.next();
            list.add(string);
            if (list.size() >= 1000){
                // copyList hands writeRetryFile its own copy, so the clear() below cannot affect
                // the lines being written. For example, 2500 lines give chunks of 1000 and 1000
                // here, and 500 below.
                writeRetryFile(context, makeLogName(), copyList(list));
                list.clear();
            }
        }
        // An empty temp file produces no retry file at all.
        if (list.size() > 0){
            writeRetryFile(context, makeLogName(), copyList(list));
            list.clear();
        }
        logDebug("拆分文件后app/bi/landevex.txt文件列表，删除app/bi/landevex_temp.txt文件之前");
        // The temp file is removed only after every chunk is written; if the process stops
        // earlier, the next tick finds the temp file still present, skips the rename and splits it
        // again.
        deleteFile(this.context, "app/bi/landevex_temp.txt");
        logDebug("拆分文件后app/bi/landevex.txt文件列表，删除app/bi/landevex_temp.txt文件之后");
        // Every retry file in the folder is uploaded, including ones left by earlier failed
        // uploads, so failed batches are retried on each tick.
        String[] list1 = listFiles(this.context, "app/bi");
        for (int i = 0; i < list1.length; i++) {
            String string = list1[i];
            if (string.contains("landevex_retry_")){
                String path = "app/bi/" + string;
                List<String> readLines = readLines(getExternalFile(this.context, path));
                // Strips the 15-character "landevex_retry_" prefix and the 4-character ".txt" suffix,
                // so "landevex_retry_abc123.txt" passes "abc123" as the id to the uploader.
                String substring = string.substring(15, string.length() - 4);
                // The upload result arrives through the callback. Success deletes the retry file;
                // failure leaves it on disk for the next tick.
                BiUploader.upload(this.context, string, substring, readLines, new BiUploader.Callback() {
                    @Override public void onSuccess(String str) {
                        deleteFile(context, path);
                        logDebug("删除文件后" + path + "后文件列表");
                    }
                    @Override public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static synchronized LandeVexManager getInstance() {
        return instance;
    }

    public void onTick() {}

    /**
     * Returns an empty array when the external files directory is unavailable.
     */
    private String[] listFiles(Context context, String str) {
        File externalFile = getExternalFile(context, str);
        if (externalFile == null) {
            return new String[0];
        }
        return externalFile.list();
    }

    /**
     * Only the first Context is kept; later calls leave the existing instance untouched.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            synchronized (LandeVexManager.class) {
                if (instance == null) {
                    instance = new LandeVexManager(context);
                }
            }
        }
    }

    /**
     * Splits at the last "/": "app/bi/landevex.txt" asks getExternalFilesDir for "app/bi" and
     * appends "landevex.txt". Returns null when shared storage is not available.
     */
    private File getExternalFile(Context context, String str){
        File external = context.getExternalFilesDir(str.substring(0, str.lastIndexOf("/")));
        if (external == null) return null;
        return new File(external.getPath() + "/" + str.substring(str.lastIndexOf("/") + 1));
    }

    /**
     * Each content string becomes one CRLF-terminated line of the live log that loadBiData picks
     * up on its next tick.
     */
    public void writeLandeVex(String event, String content) {
        appendLine(getExternalFile(context, "app/bi/landevex.txt"), content);
        logDebug("写Bi数据到app/bi/landevex.txt文件列表");

    }

    /**
     * Mode "rwd" creates the file if it is missing and writes content synchronously to the device;
     * seeking to the current length makes each call an append. IOExceptions are printed and
     * swallowed, so callers never learn that a write failed.
     */
    private void appendLine(File file, String str) {
        RandomAccessFile randomAccessFile = null;
        try {
            RandomAccessFile randomAccessFile2 = new RandomAccessFile(file, "rwd");
            try {
                randomAccessFile2.seek(file.length());
                randomAccessFile2.write(str.getBytes());
                // 换行
                randomAccessFile2.write("\r\n".getBytes());
                try {
                    randomAccessFile2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e3) {
                // A write failure still closes the file before returning.
                randomAccessFile = randomAccessFile2;
                try {
                    e3.printStackTrace();
                    if (randomAccessFile == null) {
                        return;
                    }
                    try {
                        randomAccessFile.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                } catch (Throwable th) {
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                    throw th;
                }
            } catch (Throwable th2) {
                randomAccessFile = randomAccessFile2;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                throw th2;
            }
        } catch (IOException e6) {
            e6.printStackTrace();
        }
    }

    public void logDebug(String str) {

    }

    /**
     * readLine accepts \n, \r or \r\n, so lines written with CRLF come back without terminators.
     * On an IOException the lines read so far are returned, or an empty list if the file could not
     * be opened.
     */
    private List<String> readLines(File file) {
        ArrayList arrayList = new ArrayList();
        try {
            InputStream fis = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                arrayList.add(readLine);
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * renameTo reports failure by returning false rather than throwing; loadBiData therefore
     * checks the temp file's existence again afterwards.
     */
    private void renameFile(File file, File file2) {
        try {
            file.renameTo(file2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null from getExternalFile makes delete() throw, and the catch swallows it, so nothing is
     * deleted.
     */
    private void deleteFile(Context context, String str) {
        try {
            File externalFile = getExternalFile(context, str);
            externalFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For ["a","b"] the builder holds "\r\na\r\nb"; substring(2) drops the leading CRLF and
     * appendLine adds the final one, giving "a\r\nb\r\n" on disk.
     */
    private void writeRetryFile(Context context, String str, List<String> list) {
        File externalFile = getExternalFile(context, "app/bi/landevex_retry_" + str + ".txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append("\r\n");
            sb.append(list.get(i));
        }
        if (list.size() > 0) {
            appendLine(externalFile, sb.substring(2));
        }
    }

    // deep copy through serialization
    public <T> List<T> copyList(List<T> list) {
        // Serializing round-trips the whole list, so the list and its elements must be
        // Serializable; any failure returns null.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new ObjectOutputStream(byteArrayOutputStream).writeObject(list);
            return (List) new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray())).readObject();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
