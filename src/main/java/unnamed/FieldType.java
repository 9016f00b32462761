package unnamed;

/**
 * The name the tag definitions and some decoders use for CommandHandler.
 */
public interface FieldType extends CommandHandler {
}
