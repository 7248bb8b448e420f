/*
 * Wraps android.util.Log under one tag taken from Build.DEBUG_TAG. The exception methods always
 * write at error level. log and logStream write at debug level only while the public static
 * LOGGING_ENABLED flag is true, so any caller can switch debug output at run time. logStream lets
 * a caller see a stream's content in the log and still read it afterwards by buffering it in
 * memory.
 */
package com.velvadex.mmdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class Log {

    private static final String LOG_TAG = Build.DEBUG_TAG;
    /**
     * Read on every log and logStream call, so a change takes effect at once; the exception
     * methods ignore it.
     */
    public static boolean LOGGING_ENABLED = false;
    
    private Log() {}

    public static void exception(String msg, String[] errors) {
        android.util.Log.e(LOG_TAG, msg, null);
        
        // A null array logs only msg; otherwise each entry becomes its own error line.
        if (errors != null) {
            for (String error : errors) {
                android.util.Log.e(LOG_TAG, error, null);
            }
        }
    }

    public static void exception(String msg, List<String> errors) {
        android.util.Log.e(LOG_TAG, msg, null);
        
        if (errors != null) {
            for (String error : errors) {
                android.util.Log.e(LOG_TAG, error, null);
            }
        }
    }
    
    public static void exception(String msg, Throwable tr) {
        android.util.Log.e(LOG_TAG, msg, tr);
    }
    
    public static void exception(Throwable tr) {
        android.util.Log.e(LOG_TAG, "", tr);
    }
    
    public static void exception(String msg) {
        android.util.Log.e(LOG_TAG, msg);
    }
    
    public static void log(String msg) {
        log(msg, null);
    }

    public static void log(Throwable tr) {
        log(null, tr);
    }

    public static void log(String msg, Throwable tr) {

        if (LOGGING_ENABLED) {
            // Null or empty messages are skipped, so log(tr) prints only the throwable.
            if (msg != null && msg.length() > 0) {
                android.util.Log.d(LOG_TAG, msg + "\n");
            }

            if (tr != null) {
                // String.valueOf turns a null exception message into the text "null". The stack
                // trace follows with one tab-indented frame per line.
                android.util.Log.d(LOG_TAG, String.valueOf(tr.getMessage()));

                for (StackTraceElement ste : tr.getStackTrace()) {
                    android.util.Log.d(LOG_TAG, "\t" + ste.toString());
                }
            }
        }
    }

    public static InputStream logStream(InputStream is) {
        return logStream(null, is);
    }

    /**
     * Logs the stream contents and returns a fresh stream with the same data.
     */
    public static InputStream logStream(String title, InputStream is) {

        // When logging is off or is is null, the original stream is returned unread.
        if (LOGGING_ENABLED && is != null) {
            byte[] data = new byte[2048];

            ByteArrayOutputStream temp = new ByteArrayOutputStream();

            try {
                while (true) {
                    // Copies the whole stream into temp in 2048-byte chunks. After an IOException,
                    // only the bytes read so far go into the streams built below.
                    int count = is.read(data);

                    if (-1 == count) {
                        break;
                    }

                    temp.write(data, 0, count);
                }

                // The original stream is closed here, so the caller must read the returned stream
                // instead.
                is.close();
            } catch (IOException e) {
                exception(e);
            }

            is = new ByteArrayInputStream(temp.toByteArray());

            int count;

            // The log text is the title, or nothing when title is null, followed directly by the
            // content with no separator.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append((title == null) ? "" : title);

            try {
                while ((count = is.read(data)) != -1) {
                    // Each chunk is decoded separately with the platform default charset.
                    stringBuffer.append(new String(data, 0, count));
                }

                is.close();
            } catch (IOException e) {
                exception(e);
            }

            // Goes through log, so it is skipped when both the title and the content are empty.
            log(stringBuffer.toString());

            is = new ByteArrayInputStream(temp.toByteArray());
        }

        // The caller gets an unread copy of the same bytes, starting from the first byte.
        return is;
    }

}
