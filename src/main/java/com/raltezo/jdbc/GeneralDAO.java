/*
 * Declares the persistence operations the data layer offers over PO entities. These are per-object
 * lifecycle calls (save, update, saveOrUpdate, delete, load, refresh, evict), lookups by id, key
 * or a single property, and HQL or native SQL queries that take named parameter maps, with or
 * without a PagingObject. Query results come back as untyped lists, native SQL rows as Object
 * arrays. setOrder returns an SQL string built from OrderObject values. getSession exposes the
 * Hibernate Session for work the interface does not cover.
 */
package com.raltezo.jdbc;

import com.raltezo.jdbc.util.OrderObject;
import com.raltezo.jdbc.util.PagingObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public interface GeneralDAO {

    /**
     * Counts by entity class and parameter map and returns int, whereas the count overloads take
     * HQL and return long.
     */
    public int getCount(Class<? extends PO> clazz, Map<String, Object> parameters);

    public <T extends PO> T alive(T obj);

    public <T extends PO> T evict(T obj);

    public void delete(PO obj);

    public <T extends PO> T get(Class<T> clazz, final Serializable id);

    public <T extends PO> T getByKey(Class<T> clazz, final Serializable key);

    /**
     * @param clazz        要获取的类
     * @param propertyName 要过滤的属性名称
     * @param value        属性的值
     */
    public <T extends PO> T getByProperty(Class<T> clazz, String propertyName, Object value);

    public void load(PO obj, final Serializable id);

    public void refresh(PO obj);

    public void save(final PO obj);

    public void saveOrUpdate(PO obj);

    public void update(final PO obj);

    /**
     * 根据HQL语句按一定条件查询
     */
    @Deprecated
    public List<?> find(String hql, Map<String, Object> parameters);

    public List<Object[]> executeSQL(String sql, Map<String, Object> parameters);

    /**
     * 根据HQL语句按一定条件分页查询
     */
    public List<?> findWithPaging(PagingObject paging, String hql);

    /**
     * 根据HQL语句按一定条件分页查询
     */
    public List<?> findWithPaging(PagingObject paging, String hql, Map<String, Object> parameters);

    /**
     * 根据HQL语句按一定条件分页查询
     *
     * @param order  sql语句排序
     */
    public List<?> findWithPaging(PagingObject paging, String hql, String order, Map<String, Object> parameters);

    /**
     * 根据HQL语句查询，不分页
     */
    public List<?> findWithoutPaging(String hql, Map<String, Object> parameters);

    public List<?> findWithoutPaging(String hql);

    public Object get(String hql, Map<String, Object> parameters);

    public long count(String hql);

    public long count(String hql, Map<String, Object> parameters);

    public String setOrder(OrderObject order, String sql);

    public String setOrder(OrderObject[] orders, String sql);

    public Session getSession();

}
