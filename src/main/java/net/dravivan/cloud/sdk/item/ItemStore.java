/*
 * Keeps string values by key along with a list of item entries.
 */
package net.dravivan.cloud.sdk.item;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemStore{

	private HashMap values = new HashMap();
	private ArrayList items = new ArrayList();
	
	public String getValue(String key){
		// A missing key reads as an empty string, and putValue stores null as empty, so a value
		// read back is never null.
		return values.containsKey(key)?(String)values.get(key):"";
	}
	public void putValue(String key,String value){
		if(value==null){
			value = "";
		}
		values.put(key,value);
	}
	
	/**
	 * Returns the live list, so the caller's changes change this store.
	 */
	public ArrayList getItems(){
		return items;
	}
	public void addItem(ItemEntry item){
		items.add(item);
	}
}
