package unnamed;

/**
 * The name ExtendedEmvTags uses for EmvTagDefinitions, whose registry and register methods it
 * builds on.
 */
public class EmvTagBase extends EmvTagDefinitions {
}
