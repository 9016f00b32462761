/*
 * Mutable holder for two string values, which start as null until their setters are called.
 */
package unnamed;

public class ResultHolder {
    public String first;
    public String second;

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
