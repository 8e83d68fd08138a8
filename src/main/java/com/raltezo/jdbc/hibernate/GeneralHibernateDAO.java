/*
 * Implements GeneralDAO on Hibernate as the Spring repository "baseHibernateDAO", transactional at
 * class level so every public method runs inside a transaction. All work goes through getSession,
 * which returns the factory's current session, so calls in one transaction share one persistence
 * context. Finders build HQL by concatenating entity class names and property names, and bind
 * values as named parameters through setParams. The paged finders first run a count query, which
 * getCountQuery derives unless one is given. They store the total in the PagingObject, let it
 * compute the page, and then fetch that page from its 1-based start row. setOrder appends order by
 * clauses only for columns that pass isPropertyPath.
 */
package com.raltezo.jdbc.hibernate;

import com.raltezo.common.utils.StringUtil;
import com.raltezo.jdbc.GeneralDAO;
import com.raltezo.jdbc.PO;
import com.raltezo.jdbc.util.OrderObject;
import com.raltezo.jdbc.util.PagingObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.LockOptions;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("baseHibernateDAO")
@Transactional
public class GeneralHibernateDAO implements GeneralDAO {
    private static Logger log = Logger.getLogger(GeneralHibernateDAO.class);
    
    /**
     * Injected by Spring; getSession depends on it, so no method works before injection.
     */
    @Autowired
    private SessionFactory sessionFactory;
    
    /**
     * 根据条件获取实体个数
     * @param cls
     * @param params
     * @return
     */
    public int getCount(Class<? extends PO> cls ,Map<String, Object> params){
    	// "where 1=1" lets every key be appended uniformly with " and ". Each key is used as both
    	// the property path and the parameter name, so {status=1} gives "... where 1=1  and
    	// po.status=:status".
    	StringBuffer hql = new StringBuffer("select count(po) from "+cls.getName() + " po where 1=1 ");
		for(String key : params.keySet()){
			hql.append(" and po."+key+"=:"+key);
		}
		Query query = this.getSession().createQuery(hql.toString());
		for(String key : params.keySet()){
			query.setParameter(key, params.get(key));
		}
		List<?> list = query.list();
		// A count query returns a single row, so -1 appears only when the result list is empty.
		return list.size()>0?((Number) list.get(0)).intValue() : -1;
    }
    
    /**
     * 把实体置为readonly
     */
    public <T extends PO> T alive(T po){
    	// A detached entity is reattached first, since setReadOnly only takes one in this session.
    	getSession().buildLockRequest(LockOptions.NONE).lock(po);
    	// Marking the entity read-only means later changes to it are not flushed by this session.
    	getSession().setReadOnly(po, true);    	
    	return po;
    }
    
    /**
     * 将实体从持久化层脱离，其持久化状态停止
     */
    public <T extends PO> T evict(T po){
    	// The instance is removed from the session, so later changes are not flushed, and the same
    	// object is returned for chaining.
    	getSession().evict(po);    	
    	return po;
    }

    /**
     * 删除实体
     */
    @Transactional
    public void delete(PO po){
		// A null entity is ignored rather than passed to the session.
		if(null!=po)getSession().delete(po);
    }

    /**
     * 按id获取实体
     */
    public <T extends PO> T get(Class<T> clazz, Serializable id){
    	// Session.get returns null when no row has this id.
    	return (T) getSession().get(clazz, id);
    }

    /**
     * 根据Key获取实例
     * @param clazz
     * @param key
     * @return T
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends PO> T getByKey(final Class<T> clazz,final  Serializable key) {
    	// The entity must have a property named key; when several rows match only the first is
    	// returned, and null when none match.
    	List list = getSession().createQuery("from "+clazz.getName()+" po where po.key=:key")
    				.setParameter("key",key).list();
    	return list.size()>0?(T) list.get(0):null;
    }
    
    /**
     * 根据clazz和property,value获取实体
     * @param cls
     * @param property
     * @param value
     * @return T
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends PO> T getByProperty(final Class<T> cls, final String property, final Object value) {
    	// The property name serves as both path and parameter name, so "code" gives "from X po
    	// where po.code=:code".
    	List list = getSession().createQuery("from "+cls.getName()+" po where po."+property+"=:"+property)
    				.setParameter(property,value).list();
    	return list.size()>0?(T) list.get(0):null;
    }

    /**
     * 按id获取实体 
     */
    public void load(PO po,Serializable id){
    	getSession().load(po, id);
    }

    /**
     * 刷新实体
     */
    public void refresh(PO po){
    	getSession().refresh(po);
    }

    /**
     * 保存实体
     */
    @Transactional
    public void save(PO po){
    		// Clearing the id makes the session assign a new one, so save always inserts a new row
    		// even for an entity that had an id.
    		if(po.getId()!=null) po.setId(null);
    	 getSession().save(po);
    }

    /**
     * 保存或更新实体
     */
    @Transactional
    public void saveOrUpdate(PO po){
    	// A blank id such as "  " is turned into null, so the entity counts as unsaved instead of
    	// being matched by that blank id.
    	if(po.getId() != null && po.getId().trim().length()==0) po.setId(null);
    	getSession().saveOrUpdate(po);	
    }

    /**
     * 更新实体
     */
    @Transactional
    public void update(PO po){
    	getSession().update(po);
    }

    public List<?> find(String hql,Map<String, Object> params){
    	Query q = getSession().createQuery(hql);        
        if(null != params){
	        for (String key : params.keySet()) {
	        	q.setParameter(key, params.get(key));
	        }
        }
        return q.list();
    }
    
    /**
     * SQL所有参数都由钥匙指定
     * @param sql
     * @param params
     * @return
     */
    public List<Object[]> executeSQL(String sql, Map<String, Object> params){
    	SQLQuery query = getSession().createSQLQuery(sql);
		// A null or empty map binds nothing, and the SQL must then declare no parameters.
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				query.setParameter(key, params.get(key));				
			}
		}		
		return query.list();
    }
    
    public Session getSession(){
    	return this.sessionFactory.getCurrentSession();
    }
    
    /**
     * 唯一结果查询
     * @param query
     * @param params
     */
	public Object get(String query,Map<String, Object> params) {
		try {			
			// NonUniqueResultException is swallowed, so several matches yield null just as no
			// match does.
			return setParams(getSession().createQuery(query), params).uniqueResult();
		} catch (NonUniqueResultException e) {			
			return null;
		} 
	}
	
	/**
     * 查询数量
     * @param query
     */
	public long count(String query) {
		List<?> list = getSession().createQuery(query).list();
		// The first element of the first row is read as a Number, giving 0 for an empty result.
		return list.size()>0?((Number) list.iterator().next()).longValue():0;
	}

	/**
     * 根据条件查询数量
     * @param query
     * @param params
     */
	public long count(String query, Map<String, Object> params) {
		Query q = setParams(getSession().createQuery(query), params);
		List<?> list = q.list();
		return list.size()>0?((Number) list.iterator().next()).longValue():0;
	}
    
    /**
     * 有条件返回list
     */
	public List<?> findWithoutPaging(String query, Map<String, Object> params) {
		return setParams(getSession().createQuery(query), params).list();
	}
	
	/**
     * 无条件返回list
     */
	public List<?> findWithoutPaging(String query) {
		return getSession().createQuery(query).list();
	}
	
	/**
     * 按分页无条件返回list
     */
	private List<?> findWithPaging(String query,int firstResult,int maxResults) {
		// firstResult is 1-based, while setFirstResult takes a 0-based offset; start row 11 with
		// 10 rows per page gives offset 10 and rows 11 to 20.
		return getSession().createQuery(query).setFirstResult(firstResult - 1).setMaxResults(maxResults).list();
	}
	
	/**
     * 按分页有条件返回list
     */
	private List<?> findWithPaging(String query,Map<String, Object> params
							, int firstResult, int maxResults, boolean isPaging){
		 Query q = setParams(getSession().createQuery(query), params);
		 // When isPaging is false, firstResult and maxResults are ignored and every row is
		 // returned.
		 if(isPaging) q.setFirstResult(firstResult - 1).setMaxResults(maxResults);
	     return q.list();
	}
	
	/**
     * 根据分页有条件返回list
     */
    public List<?> findWithPaging(PagingObject paging, String query) {
    	String countQuery = getCountQuery(query);
    	List<?> list = null;    	
        if (paging != null && paging.isNeedPaging()) {
            // The total is stored before accountPage is called, after which getStartnum and
            // getPerPageRow are read, and the page query runs only when the total is above zero.
            long totalRow = count(countQuery);
            paging.setTotalRow((int) totalRow);
            paging.accountPage();
            if (totalRow > 0){
            	 list = findWithPaging(query,paging.getStartnum(),paging.getPerPageRow());
            }
        }else{
        	// Without paging the whole result is loaded, and the PagingObject, if given, records
        	// its size as the total and page 1 as current.
        	list = getSession().createQuery(query).list();
        	if(paging!=null){
        		paging.setTotalRow(list.size());
        		paging.setCurPage(1);
        	}
        }
        // When the count was zero no list was fetched, so an empty list is returned instead of
        // null.
        if(list==null) list = new ArrayList<>();
        return list;       
    }
    
	/**
     * 根据分页有条件返回list
     */
	public List<?> findWithPaging(PagingObject paging, String query, Map<String, Object> params) {
		return findWithPaging(paging, query, getCountQuery(query),params);
	}
	
	/**
     * 根据分页有条件返回list
     */
	public List<?> findWithPaging(PagingObject paging, String query, String countQuery, Map<String, Object> params) {
		List<?> list = null;
		if (paging != null && paging.isNeedPaging()) {
            // setParams binds every key to the count query, so that query must declare each
            // parameter in params.
            long totalRow = count(countQuery,params);
            paging.setTotalRow((int) totalRow);
            paging.accountPage();
            log.debug("paging.getMaxResult():"+paging.getPerPageRow());
            if (totalRow > 0){
            	 list = findWithPaging(query,params,paging.getStartnum(),paging.getPerPageRow(),true);
            }
        }else{
        	// The zeros are placeholders, because isPaging false makes the callee ignore them.
        	list = findWithPaging(query,params,0,0,false);
        	if(paging!=null){
        		paging.setTotalRow(list.size());
        		paging.setCurPage(1);
        	}
        }          
        if(list==null) list = new ArrayList<Object>();
        return list; 
    }
	
	/**
     * 对查询结果排序
     */
    public String setOrder(OrderObject order,String query){
   	 // With prefix "p", column "name" and ascending set, this appends " order by p.name asc".
   	 if(null != order && order.isOrder() && isOrderable(order)){
   		 query = query + " order by "+ (StringUtil.isNullOrEmpty(order.getPrefix()) 
 								? "":order.getPrefix() + ".") + order.getOrderColum()
 								 + (order.isAscending() ? " asc":" desc");
   	 }
   	 return query;
    }

    /**
     * 对查询结果排序
     */
    public String setOrder(OrderObject[] orders,String query){
    	if(null == orders || orders.length == 0) return query;
    	String orderStr = "";
        for (OrderObject order : orders){
	       	 if(null != order && order.isOrder() && isOrderable(order)){
	       		// The first accepted order adds " order by " and later ones add a comma, so orders
	       		// a ascending and b descending give " order by a asc,b desc", while rejected
	       		// entries add nothing.
	       		orderStr += (StringUtil.isNullOrEmpty(orderStr)? " order by ":",") 
					   + (StringUtil.isNullOrEmpty(order.getPrefix())
					   ? "":order.getPrefix() + ".") + order.getOrderColum()
					   + (order.isAscending() ? " asc":" desc");
	       	 }
	   	 }
        return query + orderStr;
    }

    /**
     * 排序字段及前缀须为属性路径
     */
    private static boolean isOrderable(OrderObject order){
    	// The prefix is optional, but when present it must also be a property path.
    	return isPropertyPath(order.getOrderColum())
    			&& (StringUtil.isNullOrEmpty(order.getPrefix()) || isPropertyPath(order.getPrefix()));
    }

    private static boolean isPropertyPath(String path){
    	if(null == path || path.isEmpty()) return false;
    	// The limit -1 keeps empty parts, so "a." and "a..b" are rejected. "p.name" passes, but
    	// "name desc" fails on the space.
    	for(String part : path.split("\\.", -1)){
    		if(part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) return false;
    		for(int i = 0; i < part.length(); i++){
    			char c = part.charAt(i);
    			if(!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) return false;
    		}
    	}
    	return true;
    }
    
    /**
     * 设置hql执行参数
     */
    @SuppressWarnings("rawtypes")
	private Query setParams(Query q,Map<String, Object> params){
    	 if(null != params){
    	        for (String paramName : params.keySet()){
    	        	// Collection values go through setParameterList, which expands them for
    	        	// clauses such as "in (:ids)".
    	        	if(params.get(paramName) instanceof Collection){
    	        		q.setParameterList(paramName, (Collection) params.get(paramName));
    	        	}else{
    	        		q.setParameter(paramName, params.get(paramName));
    	        	} 
    	        }
         }
    	 return q;
    }
    
    /**
     * 获取查询数量hql
     */
    private String getCountQuery(String query){
    	// A null or blank query gives an empty count query.
    	if(null == query || "".equals(query.trim())) return "";
    	// Everything from the first lowercase "order by" is cut, and a select list is replaced by
    	// count(*), or by count(distinct ...) when it is distinct. For example, "select p from Foo p
    	// where p.a=:a order by p.b" becomes "select count(*) from Foo p where p.a=:a". A query
    	// starting with neither from nor select gives an empty string.
    	if(query.indexOf("order by")>=0) query = query.substring(0,query.indexOf("order by"));
		if(query.trim().startsWith("from")){
			query = "select count(*) "+ query;
		}else if(query.trim().startsWith("select")){
			// The select list is the text between the first lowercase "select" and the first
			// "from", so "select distinct p.id from Foo p" becomes "select count(distinct p.id)
			// from Foo p".
			String select = query.substring(query.indexOf("select") + 6, query.indexOf("from")).trim();
			query = query.substring(query.indexOf("from"));
			query = (select.startsWith("distinct") ? "select count(" + select + ") " : "select count(*) ")+ query;
		}else{
			query = "";
		}
		return query;
    }
}
