/*
 * Implementations receive the caller's stack frame with each error or trace record, can be given a
 * class and listeners, and describe themselves as text.
 */
package unnamed;

/**
 * The SDK's log: errors and traces with the calling frame, a tag, the message and its category.
 */
public interface TraceReporter {

    void recordError(StackTraceElement element, String tag, String message, String detail);

    void recordTrace(StackTraceElement element, String tag, String message, String detail);

    void recordClass(Class clazz);

    void addListener(DataBundle bundle);

    String describe();
}
