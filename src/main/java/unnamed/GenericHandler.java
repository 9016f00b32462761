package unnamed;

/**
 * Shared in HandlerRegistry; it decodes as AckHandler does.
 */
public class GenericHandler extends AckHandler {
}
