/*
 * Generic DAO base that forwards every query, count, ordering and session call to the static
 * DAOUtil with unchanged arguments, adding only a cast to List<T> on the find methods. The
 * class-level @Transactional makes Spring run each public method in a transaction when the bean is
 * proxied.
 */
package com.raltezo.jdbc.hibernate.support;

import com.raltezo.jdbc.hibernate.DAOUtil;
import com.raltezo.jdbc.util.OrderObject;
import com.raltezo.jdbc.util.PagingObject;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * @ClassName: ZYHibernate4DaoSupport
 * @Description: 提高支持类
 */
@Transactional
public class ZYHibernate4DaoSupport<T> {

	public Object get(String query, Map<String, Object> params) {
		return DAOUtil.get(query, params);
	}

	public long count(String query) {
		return DAOUtil.count(query);
	}

	public long count(String query, Map<String, Object> params) {
		return DAOUtil.count(query, params);
	}

	/**
	 * The cast is unchecked: DAOUtil's result is not verified against T, so a query returning
	 * another entity type fails only when a caller reads an element as T.
	 */
	@SuppressWarnings("unchecked")
	public List<T> findWithoutPaging(String query, Map<String, Object> params) {
		return (List<T>) DAOUtil.findWithoutPaging(query, params);
	}

	@SuppressWarnings("unchecked")
	public List<T> findWithoutPaging(String query) {
		return (List<T>) DAOUtil.findWithoutPaging(query);
	}

	@SuppressWarnings("unchecked")
	public List<T> findWithPaging(PagingObject paging, String query) {
		return (List<T>) DAOUtil.findWithPaging(paging, query);
	}

	@SuppressWarnings("unchecked")
	public List<T> findWithPaging(PagingObject paging, String query, Map<String, Object> params) {
		return (List<T>) DAOUtil.findWithPaging(paging, query, params);
	}

	@SuppressWarnings("unchecked")
	public List<T> findWithPaging(PagingObject paging, String query, String countQuery, Map<String, Object> params) {
		return (List<T>) DAOUtil.findWithPaging(paging, query, countQuery, params);
	}

	/**
	 * Strings are immutable, so callers must use the returned query text; the passed query stays
	 * as it was.
	 */
	public String setOrder(OrderObject order, String query) {
		return DAOUtil.setOrder(order, query);
	}

	public String setOrder(OrderObject[] orders, String query) {
		return DAOUtil.setOrder(orders, query);
	}

	public Session getSession() {
		return DAOUtil.getSession();
	}
}
