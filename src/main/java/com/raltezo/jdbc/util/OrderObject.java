/*
 * Describes one sort criterion: a column name, a prefix, a direction that defaults to ascending,
 * and an on/off switch that defaults to on.
 */
package com.raltezo.jdbc.util;

import java.io.Serializable;

/**
 * 排序用的类
 */
public class OrderObject implements Serializable {
	private static final long serialVersionUID = 4993740383165470525L;

	String orderColum;

	boolean ascending = true;

	String prefix;

	boolean isOrder = true;

	public String getOrderColum() {
		return orderColum;
	}

	public void setOrderColum(String orderColum) {
		this.orderColum = orderColum;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @return Returns the isOrder.
	 */
	public boolean isOrder() {
		// As bean accessors, isOrder and setOrder expose the isOrder field under the property name
		// order.
		return isOrder;
	}

	/**
	 * @param isOrder
	 *            The isOrder to set.
	 */
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}
}
