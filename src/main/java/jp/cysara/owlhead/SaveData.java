package jp.cysara.owlhead;

import java.io.Serializable;

/**
 * Public mutable fields; the constructor stores its arguments unchecked.
 */
public class SaveData implements Serializable {
	public String title;
	public boolean enabled;
	public int count;
	public String label;
	public String note;

	public SaveData(String title, boolean enabled, int count, String label, String note) {
		this.title = title;
		this.enabled = enabled;
		this.count = count;
		this.label = label;
		this.note = note;
	}
	
}
