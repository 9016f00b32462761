/*
 * Immutable description of a field: its name, display label, a command handler serving as its
 * type, and a converter for its values. getTypeLength and convert delegate to the handler and
 * converter.
 */
package unnamed;

public class FieldSpec
{
    public final StringConverter converter;
    public final CommandHandler type;
    public final String label;
    public final String name;

    public FieldSpec(String name, String label, CommandHandler type, StringConverter converter) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.converter =  converter;
    }
    /**
     * Omitting the converter means StringConverter.DEFAULT is used.
     */
    public FieldSpec(String name, String label, CommandHandler type) {
       this(name, label, type, StringConverter.DEFAULT);
    }
    public CommandHandler getType() {
        return type;
    }
    public String getLabel() {
        return label;
    }
    public int getTypeLength() {
        return type.getLength();
    }
    public String convert(String n) {
        return converter.convert(n);
    }
    public String getName() {
        return name;
    }
}
