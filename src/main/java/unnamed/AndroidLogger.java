/*
 * Connects the trace-reporting interface to log4j and writes every message to a daily file in a
 * "Logs" folder on external storage. The constructor calls recordClass, which configures log4j and
 * sets logger only at the end. If configuration throws, logger stays null, and recordError and
 * recordTrace then drop every message without any report. Errors are logged at error level and
 * traces at debug level, each as detail, stack element, tag and message joined by spaces.
 */
package unnamed;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AndroidLogger implements TraceReporter, LogMessages {

    public Category category;
    public Logger logger = null;
    public LogAppender appender;

    public AndroidLogger(final Class clazz) {
        recordClass(clazz);
    }


    @Override
    public void recordError(StackTraceElement element, String tag, String message, String detail) {
        if (logger != null) {
            logger.error(detail + " " + element + " " + tag + " : " + message);
        }
    }


    @Override
    public void recordClass(final Class clazz) {
        LogConfigurator configurator;
        try {
            configurator = new LogConfigurator();
            final Date currentTime = Calendar.getInstance().getTime();
            // The yyyyMMdd stamp puts the day in the file name, so the file follows the date of
            // the last recordClass call, not the date of each message.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            final String date = dateFormat.format(currentTime);

            final File logDir = new File(
                    Environment.getExternalStorageDirectory().toString()
                            + File.separator + "Logs");
            // mkdir creates only this last folder and its result is not checked; if it fails,
            // configure fails when it opens the file and the catch below absorbs it.
            if (!logDir.exists()) {
                logDir.mkdir();
            }
            final String logfile = new StringBuilder().append(date).append("_mpaysdk_log.txt").toString();
            configurator.setFileName(String.valueOf(new File(logDir, logfile)));
            configurator.setRootLevel(Level.ALL);
            configurator.setLevel("org.apache", Level.ALL);
            configurator.setUseFileAppender(true);
            configurator.setFilePattern("%d %-5p [%c{2}] %m%n");
            // 1024 * 1024 * 5 = 5,242,880 bytes, the size limit given to the file appender.
            configurator.setMaxFileSize(1024 * 1024 * 5);
            configurator.setImmediateFlush(true);
            configurator.configure();
            // Assigned only after configure returns, so a non-null logger means configuration
            // succeeded.
            this.logger = Logger .getLogger(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addListener(DataBundle bundle) {

    }


    @Override
    public void recordTrace(StackTraceElement element, String tag, String message, String detail) {
        if (logger != null) {
            logger.debug(detail + " " + element + " " + tag + " : " + message);
        }
    }


    @Override
    public String describe() {
        return null;
    }
}
