/*
 * Maps tag names to field specifications, refusing duplicate names and answering unknown tags with
 * a placeholder spec.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FieldRegistry
{
    public final Map<String, FieldSpec> entries;

    public FieldRegistry() {
        this.entries = new HashMap<>();
    }
    public FieldRegistry(FieldRegistry other) {
        entries = new HashMap<String, FieldSpec>();
        entries.putAll(other.entries);
    }

    public void register(Tag t, FieldSpec d) {
        // The put runs before the check, so on a duplicate the new spec has already replaced the
        // old one when the exception is thrown.
        FieldSpec old = entries.put(t.getName(), d);
        if (old != null)
            {
               throw new IllegalArgumentException("Duplicate entry for " + t.getName());
            }
        }

    public FieldSpec lookup(Tag t) {
        FieldSpec f = entries.get(t.getName());
        // Lookup never yields null: each miss builds a fresh "?" spec with the ack handler and
        // default converter.
        if (f == null)  {
            f = new FieldSpec("?", "?", HandlerRegistry.ackHandler, StringConverter.DEFAULT);
        }
        return f;
    }

}
