/*
 * A mutable holder for one tag-length-value item, with tag and value as strings and length as an
 * int. The constructor sets all three, and getters, setters and toString expose them.
 */
package unnamed;

public class Tlv {

	/**
	 * Stored as given; nothing here checks it against the length of the value string.
	 */
	public int length;
	public String tag;
	public String value;
	public Tlv(String str_tag,int len,String str_value) {
		this.tag = str_tag;
		this.length = len;
		this.value = str_value;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return "tag=["+tag+"],length=["+length+"],value=["+value+"]";
	}

}
