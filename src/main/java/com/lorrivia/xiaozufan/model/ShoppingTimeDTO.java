/*
 * Describes one delivery time slot as a serializable bean with text start, end and rest values and
 * a sorted map of ShoppingDeliveryDTO entries; getCcList turns that map into a list on demand.
 */
package com.lorrivia.xiaozufan.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ShoppingTimeDTO implements Serializable {
	private static final long serialVersionUID = -9205903187163372497L;
	
	private String desc;
	private String start;
	private String end;
	private String rest_time;
	/**
	 * TreeMap keys iterate in String order, which fixes the order of the entries in getCcList.
	 */
	private TreeMap<String, ShoppingDeliveryDTO> list;
	
    private int ccId;
	public int getCcId() {
		return ccId;
	}
	public void setCcId(int ccId) {
		this.ccId = ccId;
	}
    
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getRest_time() {
		return rest_time;
	}
	public void setRest_time(String rest_time) {
		this.rest_time = rest_time;
	}
	
	public TreeMap<String, ShoppingDeliveryDTO> getList() {
		return list;
	}
	
	public void setList(TreeMap<String, ShoppingDeliveryDTO> list) {
		this.list = list;
	}
	
	private List<ShoppingDeliveryDTO> ccList = new ArrayList<ShoppingDeliveryDTO>();
	public List<ShoppingDeliveryDTO> getCcList() {
		// Fills ccList only while it is empty, appending values in key order and skipping empty
		// keys and null values. If every entry is skipped, the list stays empty and the map is
		// walked again on the next call. A non-empty list set through setCcList is returned as is.
		if(list != null && list.size() > 0 && ccList.size() == 0) {
			for(String key : list.keySet()) {
				if(!TextUtils.isEmpty(key)) {
					ShoppingDeliveryDTO dto = list.get(key);
					if(dto != null) {
						ccList.add(dto);
					}
				}
			}
		}
	    return ccList;
	}
	public void setCcList(List<ShoppingDeliveryDTO> ccList) {
	    this.ccList = ccList;
	}
}
