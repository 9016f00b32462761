/*
 * Single-method contract: implementers report through isReady whether they are ready.
 */
package unnamed;

public interface ReadyCheck {
    boolean isReady();
}
