package jp.cysara.owlhead;

import java.io.Serializable;

/**
 * Public mutable fields; the constructor stores its arguments unchecked.
 */
public class SaveData implements Serializable {
	public String title;
	public boolean owned;
	public int category;
	public String label;
	public String eventName;

	public SaveData(String title, boolean enabled, int count, String label, String note) {
		this.title = title;
		this.owned = enabled;
		this.category = count;
		this.label = label;
		this.eventName = note;
	}
	
}
