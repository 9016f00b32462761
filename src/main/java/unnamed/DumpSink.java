/*
 * Callback contract: implementers write a dump to the given PrintStream using the prefix.
 */
package unnamed;

import java.io.PrintStream;

public interface DumpSink {
  void dump(PrintStream out, String prefix);
}
