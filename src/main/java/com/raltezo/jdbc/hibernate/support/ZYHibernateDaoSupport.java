/*
 * Hibernate 3 DAO base on Spring's HibernateTemplate that runs HQL counts and lists, binding named
 * parameters from a map, with optional paging. The two PagingObject-based methods first run a
 * count query, let PagingObject.accountPage derive the one-based start row, then fetch only that
 * window; with paging off they fetch everything and record the row count on the PagingObject.
 */
package com.raltezo.jdbc.hibernate.support;

import com.raltezo.jdbc.PO;
import com.raltezo.jdbc.util.PagingObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * 内部集成了分页的操作
 */
public class ZYHibernateDaoSupport extends HibernateDaoSupport {

	private static final Logger LOG = Logger.getLogger(ZYHibernateDaoSupport.class);

	
	/**
	 * Injects the bean named sessionFactory into the inherited support class, which builds the
	 * HibernateTemplate used by every method here; this must happen before any query runs.
	 */
	@Resource(name = "sessionFactory")
	public void setBaseDaoSessionFactory(SessionFactory sessionFactory) {
		super.setSessionFactory(sessionFactory);
	}
	
	public long count(final String query) {
		// Expects a count query: the first row of the result is read as a Number, so a query that
		// returns no rows throws NoSuchElementException.
		return ((Number) getHibernateTemplate().find(query).iterator()
				.next()).longValue();
	}

	public long count(final String query, final Map<String,Object> params) {
		return ((Number) getHibernateTemplate().executeFind(
				new HibernateCallback() {
					public Object doInHibernate(Session session) {
						Query queryObject = session.createQuery(query);
						// params must not be null; each key is bound as a named HQL parameter.
						for (String paramName : params.keySet()) {
							queryObject.setParameter(paramName, params.get(paramName));
						}
						return queryObject.list();
					}

				}).iterator().next()).longValue();
	}
	

	public List<? extends PO> find(final String query,final Map<String, Object> params) {
		return getHibernateTemplate().executeFind(
		new HibernateCallback<List<? extends PO>>() {
			public List<? extends PO> doInHibernate(Session session) {
				Query queryObject = session.createQuery(query);
				for (String paramName : params.keySet()) {
					queryObject.setParameter(paramName, params.get(paramName));
				}
				return queryObject.list();
			}
		});
	}

	public List<? extends PO> findWithPaging(final String query, final int firstResult, final int maxResults) {
		return getHibernateTemplate().executeFind(
		new HibernateCallback<List<? extends PO>>() {
			public List<? extends PO> doInHibernate(Session session) {
				Query queryObject = session.createQuery(query);
				// firstResult is one-based, as PagingObject.startnum is, while Hibernate counts
				// from zero: startnum 11 becomes offset 10.
				queryObject.setFirstResult(firstResult-1);
				queryObject.setMaxResults(maxResults);
				return queryObject.list();
			}
		});
	}

	public List<? extends PO> findWithPaging(final String query, final Map<String, Object> params, final int firstResult, final int maxResults, final boolean isPaging) {
		return getHibernateTemplate().executeFind(
		new HibernateCallback<List<? extends PO>>() {
			public List<? extends PO> doInHibernate(Session session) {
				Query queryObject = session.createQuery(query);
				for (String paramName : params.keySet()) {
					queryObject.setParameter(paramName, params.get(paramName));
				}
				// With isPaging false, firstResult and maxResults are ignored and all matching
				// rows are returned.
				if (isPaging) {
					queryObject.setFirstResult(firstResult - 1);
					queryObject.setMaxResults(maxResults);
				}
				return queryObject.list();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public List<? extends PO> findWithPaging(PagingObject paging, String countQuery, String query) {
		List<? extends PO> list = null;
		// A null PagingObject, or one with needPaging false, takes the unpaged branch.
		if (paging != null && paging.isNeedPaging()) {
			long totalRow = count(countQuery);
			paging.setTotalRow((int) totalRow);
			paging.accountPage();
			// When the count is zero no list query runs and the empty list below is returned. The
			// window size is perPageRow, not maxResult, so on a short last page Hibernate simply
			// returns fewer rows.
			if (totalRow > 0) {
				list = findWithPaging(query, paging.getStartnum(),
						paging.getPerPageRow());
			}
		} else {
			list = getHibernateTemplate().find(query);

			// Unpaged results are reported as a single page holding every row.
			if (paging != null) {
				paging.setTotalRow(list.size());
				paging.setCurPage(1);
			}
		}
		if (list == null) {
			list = new ArrayList<PO>();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<? extends PO> findWithPaging(PagingObject paging, String countQuery, String query, Map<String, Object> params){
		List<? extends PO> list = null;
		if (paging != null && paging.isNeedPaging()) {
			long totalRow = count(countQuery, params);
			paging.setTotalRow((int) totalRow);
			paging.accountPage();
			LOG.debug("paging.getMaxResult():" + paging.getPerPageRow());
			if (totalRow > 0) {
				list = findWithPaging(query,params, paging.getStartnum(),
						paging.getPerPageRow(), true);
			}
		} else {
			list = findWithPaging(query,params, 0, 0, false);

			if (paging != null) {
				paging.setTotalRow(list.size());
				paging.setCurPage(1);
			}
		}
		if (list == null) {
			list = new ArrayList<PO>();
		}
		return list;
	}

}
