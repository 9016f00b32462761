/*
 * Registers the EMV tags C0, C2, C3, C4, C5, 70 and 9F16 in TAG_REGISTRY when the class loads,
 * keeping each FieldKey as a constant for later lookups.
 */
package unnamed;

/**
 * EMV tag definitions
 */
public class EmvTagDefinitions {
    /**
     * Must stay above the tag constants: static fields initialise in textual order, and defineTag
     * would otherwise pass a null registry.
     */
    public static final FieldRegistry TAG_REGISTRY = new FieldRegistry();

    public static final FieldKey ONLINE_KSN = defineTag("C0", "KSN of online message", Converter.STRING_CONVERTER);
    public static final FieldKey ONLINE_MESSAGE3 = defineTag("C2", "Online message3", Converter.STRING_CONVERTER);
    public static final FieldKey BATCH_KSN = defineTag("C3", "KSN of Batch", Converter.STRING_CONVERTER);
    public static final FieldKey MASKED_PAN = defineTag("C4", "Masked PAN", Converter.STRING_CONVERTER);
    public static final FieldKey BATCH_MESSAGE1 = defineTag("C5", "Batch message1", Converter.STRING_CONVERTER);
    public static final FieldKey ONLINE_EMV_MESSAGE2 = defineTag("70", "Online EMV data message2", Converter.STRING_CONVERTER);
    public static final FieldKey MERCHANT_IDENTIFIER = defineTag("9F16", "Merchant Identifier", Converter.STRING_CONVERTER);

    public static FieldKey defineTag(String tag, String name, Converter converter) {
        return registerTagWithDefault(TAG_REGISTRY, tag, name, converter);
    }

    /* Register a tag and return the FieldKey for later reference. */
    public static FieldKey registerTag(FieldRegistry registry, String tag, String name, String description, FieldType type) {
        FieldKey key = FieldKey.of(tag);
        FieldSpec spec = new FieldSpec(name, description, type, Converter.STRING_CONVERTER);
        registry.register(key, spec);
        return key;
    }

    /* Register a tag with the string field type and the given converter */
    public static FieldKey registerTagWithDefault(FieldRegistry registry, String tag, String name, Converter converter) {
        FieldKey key = FieldKey.of(tag);
        FieldSpec spec = new FieldSpec(name, null, FieldTypes.STRING, converter);
        registry.register(key, spec);
        return key;
    }
}
