/*
 * Holds one shared CommandHandler of each listed kind in static final fields, created when the
 * class is first initialized. Some field names differ from their classes; pinHandler, for example,
 * holds a CvmListDecoder.
 */
package unnamed;

/**
 * Shared command handler instances.
 */
public class HandlerRegistry {

    public static final CommandHandler ackHandler = new AckHandler();
    public static final CommandHandler pinHandler = new CvmListDecoder();
    public static final CommandHandler queryHandler = new CvmDecoder();
    public static final CommandHandler headerHandler = new HeaderHandler();
    public static final CommandHandler timeHandler = new TagDecoder();
    public static final CommandHandler loginHandler = new LoginHandler();
    public static final CommandHandler genericHandler = new GenericHandler();
    public static final CommandHandler menuHandler = new MenuHandler();
}
