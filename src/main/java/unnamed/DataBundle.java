/*
 * Mutable holder of six strings and two untyped objects. Each field is public and also has a
 * setter that stores its argument as given, with no validation or copying.
 */
package unnamed;

public class DataBundle {
    public String type;
    public String message;
    public String id;
    public Object payload;
    public String state;
    public String tag;

    public String label;
    public Object extra;

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setState(String ts) {
        state = ts;

    }

    public void setPayload(Object bundle) {
        payload = bundle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
