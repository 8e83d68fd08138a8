/*
 * A static front for the GeneralDAO bean named "baseHibernateDAO", the name GeneralHibernateDAO
 * registers under, so callers need no injection. Every method passes its arguments straight to
 * that single shared bean and returns its result. The only extra logic is a null-id check in
 * get(Class, id) and debug logging in alive. The bean is looked up when the class is first
 * initialised, so the application context must already hold it by then.
 */
package com.raltezo.jdbc.hibernate;

import com.raltezo.common.utils.ApplicationContextHelper;
import com.raltezo.jdbc.GeneralDAO;
import com.raltezo.jdbc.PO;
import com.raltezo.jdbc.util.OrderObject;
import com.raltezo.jdbc.util.PagingObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 
 * @title: 提供一些静态方法，直接获取GeneralDAO接口的实现Bean
 */
public class DAOUtil {
    private static final Log LOGGER = LogFactory.getLog(DAOUtil.class);
    /**
     * Resolved once during class initialisation and shared by every caller; a later change to the
     * context bean is not picked up.
     */
    private static final GeneralDAO DAO = (GeneralDAO) ApplicationContextHelper.getBean("baseHibernateDAO");

    /**
     * 获取实体个数
     * @param clazz
     * @return int
     */
    public static final int getCount(Class<? extends PO> clazz, Map<String, Object> params) {
        // In GeneralHibernateDAO each key of params becomes an equality test on that property, and
        // the result is -1 if the count query returns no row.
        return DAO.getCount(clazz, params);
    }

    /**
     * 把实体置为readonly
     */
    public static final <T extends PO> T alive(T po) {
    	// The guard skips building the message when debug is off, so po.toString() is only called
    	// at debug level.
    	if(LOGGER.isDebugEnabled()){
    		LOGGER.debug("调用alive, PO:"+po.toString());
    	}
        return DAO.alive(po);
    }
    
    /**
     * 将实体从持久化层脱离，其持久化状态停止
     */
    public static final <T extends PO> T evict(T po) {
        return DAO.evict(po);
    }

    /**
     * 删除实体
     */
    public static final void delete(PO po) {
    	DAO.delete(po);
    }

    /**
     * 按id获取实体
     */
    public static final <T extends PO> T get(Class<T> clazz, Serializable id) {
        // A null id returns null here without reaching the DAO or Session.get.
        if (id == null) {
            return null;
        }
        return DAO.get(clazz, id);
    }

    /**
     * 根据Key获取实例
     * @param clazz
     * @param key
     * @return T
     */
    public static final <T extends PO> T getByKey(final Class<T> clazz,final  Serializable key) {
        return DAO.getByKey(clazz, key);
    }
    
    /**
     * 根据clazz和property,value获取实体
     * @param cls
     * @param property
     * @param value
     * @return T
     */
    public static final <T extends PO> T getByProperty(final Class<T> cls, final String property, final Object value) {
        return DAO.getByProperty(cls,property,value);
    }

    /**
     * 按id获取实体 
     */
    public static final void load(PO po, String id) {
    	DAO.load(po, id);
    }

    /**
     * 刷新实体
     */
    public static final void refresh(PO po) {
    	DAO.refresh(po);
    }

    /**
     * 保存实体
     */
    public static final void save(PO po) {
    	DAO.save(po);
    }

    /**
     * 保存或更新实体
     */
    public static final void saveOrUpdate(PO po) {
    	DAO.saveOrUpdate(po);
    }

    /**
     * 更新实体
     */
    public static final void update(PO po) {
    	DAO.update(po);
    }

    /**
     * Unlike findWithoutPaging(query, params), GeneralHibernateDAO's find binds every value with
     * setParameter, so Collection values are not expanded into list parameters.
     */
    @Deprecated
    public static final List<?> find(String hql, Map<String, Object> params) {
    	return DAO.find(hql, params);
    }
    
    /**
     * SQL所有参数都由钥匙指定
     * @param sql
     * @param params
     * @return 
     */
    public static final List<Object[]> executeSQL(String sql, Map<String, Object> params){
    	// The query is native SQL rather than HQL, and each row comes back as an Object[] of
    	// column values.
    	return DAO.executeSQL(sql, params);
    }

    /**
     * 根据分页有条件返回list
     */
    public static final List<?> findWithPaging(PagingObject paging, String query) {
        return DAO.findWithPaging(paging, query);
    }

    /**
     * 根据分页有条件返回list
     */
    public static final List<?> findWithPaging(PagingObject paging, String query, Map<String, Object> params) {
        return DAO.findWithPaging(paging, query, params);
    }

    /**
     * 根据分页有条件返回list
     */
    public static final List<?> findWithPaging(PagingObject paging, String query, String countQuery, Map<String, Object> params) {
        // The count query is passed in here, while the two shorter overloads derive it from the
        // main query.
        return DAO.findWithPaging(paging, query, countQuery, params);
    }

    /**
     * 有条件返回list
     */
    public static final List<?> findWithoutPaging(String query, Map<String, Object> params) {
        return DAO.findWithoutPaging(query, params);
    }

    /**
     * 无条件返回list
     */
    public static final List<?> findWithoutPaging(String query) {
        return DAO.findWithoutPaging(query);
    }
    
    /**
     * 唯一结果查询
     * @param query
     * @param params
     */
    public static final Object get(String query,Map<String, Object> params) {
    	// In GeneralHibernateDAO, null means either that no row matched or that more than one did.
    	return DAO.get(query, params);
	}

    /**
     * 查询数量
     * @param query
     */
    public static final long count(String query) {
        return DAO.count(query);
    }

    /**
     * 根据条件查询数量
     * @param query
     * @param params
     */
    public static final long count(String query, Map<String, Object> params) {
        return DAO.count(query, params);
    }

    /**
     * 对查询结果排序
     */
    public static final String setOrder(OrderObject order, String query) {
        // Returns the query with an order by clause appended, or unchanged when the order is
        // absent, switched off or names an invalid property path.
        return DAO.setOrder(order, query);
    }

    /**
     * 对查询结果排序
     */
    public static final String setOrder(OrderObject[] orders, String query) {
        return DAO.setOrder(orders, query);
    }
    
    /**
     * 返回Session
     */
    public static final Session getSession() {
    	// This is the session factory's current session, so it is the same session the DAO methods
    	// use within the running transaction.
    	return DAO.getSession();
    }
}
