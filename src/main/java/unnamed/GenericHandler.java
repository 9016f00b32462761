package unnamed;

/**
 * Shared in HandlerRegistry; nothing in the code gives it rules of its own, so it decodes as
 * AckHandler does.
 */
public class GenericHandler extends AckHandler {
}
