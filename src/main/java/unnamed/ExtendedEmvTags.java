/*
 * Adds the tags 9F66, 9F6C and 9F69 to EXTENDED_TAGS, a registry built from
 * EmvTagBase.TAG_REGISTRY, and keeps their FieldKeys as constants.
 */
package unnamed;

public class ExtendedEmvTags extends EmvTagBase {

    /**
     * Declared before the tag constants because static fields initialise in textual order and
     * defineTag reads this field.
     */
    public static final FieldRegistry EXTENDED_TAGS = new FieldRegistry(EmvTagBase.TAG_REGISTRY);

    public static final FieldKey TERMINAL_TRANSACTION_QUALIFIERS = defineTag("9F66", "TTQ", "Terminal transaction qualifiers", new TtqTagHandler());
    public static final FieldKey CARD_TRANSACTION_QUALIFIERS = defineTag("9F6C", "CTQ", "Card transaction qualifiers", new CtqTagHandler());
    public static final FieldKey CARD_AUTH_RELATED_DATA = defineTag("9F69", "Card Authentication Related Data", Converter.STRING_CONVERTER);


    /**
     * Chosen when a FieldType is passed, as with the TTQ and CTQ handlers; the converter-only
     * overload below is used for 9F69.
     */
    public static FieldKey defineTag(String tag, String name, String description, FieldType type) {
        return EmvTagBase.registerTag(EXTENDED_TAGS, tag, name, description, type);
    }

    public static FieldKey defineTag(String tag, String name, Converter converter) {
        return EmvTagBase.registerTagWithDefault(EXTENDED_TAGS, tag, name, converter);
    }

}
