package unnamed;

/**
 * Appender slot of {@link AndroidLogger}; the log4j set-up in recordClass does the appending.
 */
public class LogAppender {
}
