/*
 * Pairs a result list of VOs with its PagingObject and renders both as JSON in two layouts:
 * paging, total and rows, or totalCount and items.
 */
package com.raltezo.jdbc.util;

import com.raltezo.common.VO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * <pre>
 * 结果集
 * 封装分页结果数据
 * 可以直接最为json字段输出
 * </pre>
 */
public class GridResult<T extends VO> implements Serializable {
	
	private static final long serialVersionUID = 8647711820741522466L;
	
	private List<T> list = new ArrayList<T>();
	private PagingObject pagingObject;
	
	/**
	 * 构造函数
	 * @param list
	 * @param pagingObject
	 */
	public GridResult(List<T> list, PagingObject pagingObject){
		this.list = list;
		this.pagingObject = pagingObject;
	}
	
	/**
	 * Leaves pagingObject null; it must be set before any toJson method, since each reads
	 * getTotalRow from it.
	 */
	public GridResult() {}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
	
	public PagingObject getPagingObject() {
		return pagingObject;
	}

	public void setPagingObject(PagingObject pagingObject) {
		this.pagingObject = pagingObject;
	}

	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		// json-lib serializes the PagingObject from its bean getters, so derived values such as
		// nextPage and prePage appear too.
		result.put("paging", JSONObject.fromObject(pagingObject));
		result.put("total", pagingObject.getTotalRow());
		result.put("rows", VO.voListToJson(list));
		return result;
	}
	
	public String toJsonString() {
		return toJsonObject().toString();
	}

	public JSONObject toExtJsonObject() {
		JSONObject result = new JSONObject();
		result.put("totalCount", pagingObject.getTotalRow());
		result.put("items", VO.voListToJson(list));
		return result;
	}

	public String toExtJsonString() {
		return toExtJsonObject().toString();
	}
}
