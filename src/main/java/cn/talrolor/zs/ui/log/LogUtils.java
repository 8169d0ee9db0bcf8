/*
 * Sends log calls to Logcat and, while the log setting is on, also appends each entry as a
 * timestamped line to log.txt in the app's files directory. Each d or e call reaches Logcat first
 * and then write, which asks logFile for the target. logFile deletes the file whenever logging is
 * off. read, clear and write share the class lock, so appends, reads and deletions from different
 * threads don't interleave.
 */
package cn.talrolor.zs.ui.log;

import android.content.Context;
import android.util.Log;

import cn.talrolor.zs.application.Juzimi;
import cn.talrolor.zs.ui.settings.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到Logcat，开启日志记录时同时追加到日志文件，关闭时清除日志文件
 */
public final class LogUtils {
    private static final String LOG_FILE = "log.txt";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        // The stack trace follows the message after a newline, so one error entry spans several
        // lines of the file.
        write("E", tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    /**
     * 读取记录的日志，没有记录时返回空串
     */
    public static synchronized String read() {
        // Because this goes through logFile, a read while logging is off also deletes the file and
        // returns an empty string.
        File file = logFile();
        StringBuilder builder = new StringBuilder();
        if (file == null || !file.exists()) {
            return "";
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            Log.e("LogUtils", "read: ", e);
        }
        return builder.toString();
    }

    /**
     * 删除记录的日志
     */
    public static synchronized void clear() {
        // Unlike read and write, this skips the setting check and deletes the file even while
        // logging is on.
        new File(Juzimi.getContext().getFilesDir(), LOG_FILE).delete();
    }

    // 可能在工作线程调用，写文件需要同步
    private static synchronized void write(String level, String tag, String msg) {
        File file = logFile();
        if (file == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(file, true);
            // The date and time come from one Date, because %<tT reuses the previous argument, and
            // %n ends each entry with the platform line separator.
            writer.write(String.format(Locale.CHINA, "%tF %<tT %s/%s: %s%n",
                    new Date(), level, tag, msg));
            writer.close();
        } catch (IOException e) {
            Log.e("LogUtils", "write: ", e);
        }
    }

    /**
     * 日志记录关闭时删除日志文件并返回null
     */
    private static File logFile() {
        Context context = Juzimi.getContext();
        File file = new File(context.getFilesDir(), LOG_FILE);
        if (Settings.getInstance(context).isLogEnabled()) {
            return file;
        }
        file.delete();
        return null;
    }
}
