/*
 * A Serializable record whose five public fields are all set by the constructor. Without a
 * declared serialVersionUID, changing the fields changes the serialized form.
 */
package jp.cysara.owlhead;

import java.io.Serializable;

public class SaveData implements Serializable {
	public String title;
	public boolean owned;
	public int category;
	public String label;
	public String eventName;

	public SaveData(String title, boolean owned, int category, String label, String eventName) {
		this.title = title;
		this.owned = owned;
		this.category = category;
		this.label = label;
		this.eventName = eventName;
	}
	
}
