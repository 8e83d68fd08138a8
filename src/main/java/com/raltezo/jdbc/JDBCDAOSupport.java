/*
 * Persists PO entities over plain JDBC. It builds SQL text from the @Table name and the fields'
 * @Column names, and reads rows back into new instances by reflection, keyed by hex UUIDs held in
 * a "uuid" column. Each public call opens its own connection from the factory configured by
 * "mysql.properties" into the con, stmt and rs fields and releases them through closeAll in
 * finally, so calls on one instance must not overlap. SQL errors are printed and turned into 0,
 * null or a partial list rather than thrown. save runs as an insert followed by an update.
 */
package com.raltezo.jdbc;

import com.raltezo.common.utils.BeanUtil;
import com.raltezo.jdbc.util.ConnectionFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.id.UUIDHexGenerator;
import org.hibernate.type.StringType;

public class JDBCDAOSupport<T extends PO> {
    private static Log logger = LogFactory.getLog(JDBCDAOSupport.class);
    /**
     * One generator shared by all instances and configured once in the static block; uuidGenerate
     * returns its result as a String.
     */
    private static UUIDHexGenerator uuidHexGenerator;

    static {
        Properties props = new Properties();
        props.setProperty("seperator", "/");
        uuidHexGenerator = new UUIDHexGenerator();
        uuidHexGenerator.configure(StringType.INSTANCE, props, null);
    }

    /**
     * Hold only the resources of the call in progress; every method that fills them ends with
     * closeAll.
     */
    private Connection con = null;
    private Statement stmt = null;
    private ResultSet rs = null;

    /**
     * Inserts a row that holds only the newly generated uuid, then fills the other columns through
     * update. These are two separate statements on separate connections, and the count returned is
     * the update's.
     */
    public int save(T obj) {
        StringBuffer sb = new StringBuffer("insert into ").append(obj.getClass().getAnnotation(Table.class).name());
        obj.setId(uuidGenerate());
        sb.append("(uuid) values('").append(obj.getId()).append("')");
        executeUpdate(sb.toString());
        return update(obj);
    }

    public int update(T obj) {
        StringBuffer sb = new StringBuffer("update ").append(obj.getClass().getAnnotation(Table.class).name());
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : BeanUtil.findPropertyNames(obj)) {
            if (!"serialVersionUID".equals(key)) {
                map.put(key, BeanUtil.getPropertyValue(obj, key));
            }
        }
        // The SET clause starts with "uuid = id" so that each column genSQL adds can begin with
        // the separator. With properties name "a" and age 3 this gives " set uuid = 'X'  ,  <name
        // column> = 'a'  ,  <age column> = 3", in HashMap iteration order.
        sb.append(" set uuid = '").append(obj.getId()).append("'").append(genSQL(obj.getClass(), map, " , "));
        sb.append(" where uuid = '").append(obj.getId()).append("'");
        return executeUpdate(sb.toString());
    }

    /**
     * Deletes by the uuid column only; the other properties of obj play no part.
     */
    public int delete(T obj) {
        StringBuffer sb = new StringBuffer("delete from ").append(obj.getClass().getAnnotation(Table.class).name());
        sb.append(" where uuid = '").append(obj.getId()).append("'");
        return executeUpdate(sb.toString());
    }

    public List<T> find(Class<? extends T> clazz, Map<String, Object> map) {
        try {
            // "where 1 = 1" lets every condition from genSQL begin with " and ". A map
            // {status=null, name="x"} adds " and <status column> is null" and " and <name column>
            // = 'x'"; an empty map selects every row.
            StringBuffer sb = new StringBuffer("select * from ").append(clazz.getAnnotation(Table.class).name()).append(" where 1 = 1 ");
            return find(clazz, sb.append(genSQL(clazz, map, " and ")).toString());
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeAll();
        }
    }

    public T get(Class<? extends T> clazz, Map<String, Object> map) {
        try {
            StringBuffer sb = new StringBuffer("select * from ").append(clazz.getAnnotation(Table.class).name()).append(" where 1 = 1 ");
            return get(clazz, sb.append(genSQL(clazz, map, " and ")).toString());
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeAll();
        }
    }

    /**
     * Returns the affected-row count, or 0 when the statement fails, so callers cannot tell a
     * failure from a statement that changed nothing.
     */
    public int executeUpdate(String sql) {
        try {
            con = ConnectionFactory.getFactory("mysql.properties").getConnection();
            stmt = con.createStatement();
            return stmt.executeUpdate(sql);

        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeAll();
        }
    }

    /**
     * All statements run in one transaction: 1 after commit, or 0 after rollback if any statement
     * throws. Per-statement counts are discarded.
     */
    public int executeUpdate(String[] sqls) {
        try {
            con = ConnectionFactory.getFactory("mysql.properties").getConnection();
            con.setAutoCommit(false);
            stmt = con.createStatement();
            for (String sql : sqls) {
                stmt.executeUpdate(sql);
            }
            con.commit();
            return 1;
        } catch (SQLException e) {
            try {
                con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return 0;
        } finally {
            closeAll();
        }
    }

    /**
     * Each row becomes a new instance built with the class's no-argument constructor. On any
     * caught error the rows mapped so far are returned. The query text is logged after it has
     * executed.
     */
    public List<T> find(Class<? extends T> clazz, String sql) {
        List<T> list = new ArrayList<T>();
        T obj = null;
        try {
            con = ConnectionFactory.getFactory("mysql.properties").getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            logger.info(sql);
            while (rs.next()) {
                obj = clazz.newInstance();
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    // Only fields declared on clazz itself are mapped, not inherited ones. The
                    // serialVersionUID field is reused to copy the "uuid" column into property
                    // "id". Every other declared field must carry @Column, whose name selects the
                    // column.
                    String fieldName = "serialVersionUID".equals(field.getName()) ? "id" : field.getName();
                    String columnName = "serialVersionUID".equals(field.getName()) ? "uuid" : field.getAnnotation(Column.class).name();
                    BeanUtil.setProperty(obj, fieldName, rs.getObject(columnName));
                }
                list.add(obj);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return list;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return list;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return list;
        } catch (SecurityException e) {
            e.printStackTrace();
            return list;
        } finally {
            closeAll();
        }
        return list;
    }

    /**
     * Maps only the first row with the same field rules as find; returns null when the query
     * yields no row.
     */
    public T get(Class<? extends T> clazz, String sql) {
        T obj = null;
        try {
            con = ConnectionFactory.getFactory("mysql.properties").getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                obj = clazz.newInstance();
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    String fieldName = "serialVersionUID".equals(field.getName()) ? "id" : field.getName();
                    String columnName = "serialVersionUID".equals(field.getName()) ? "uuid" : field.getAnnotation(Column.class).name();
                    BeanUtil.setProperty(obj, fieldName, rs.getObject(columnName));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return obj;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return obj;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return obj;
        } catch (SecurityException e) {
            e.printStackTrace();
            return obj;
        } finally {
            closeAll();
        }
        return obj;
    }

    public static final String uuidGenerate() {
        return (String) uuidHexGenerator.generate(null, null);
    }

    private StringBuffer genSQL(Class<? extends PO> clazz, Map<String, Object> map, String separator) {
        StringBuffer sb = null;
        try {

            sb = new StringBuffer();
            for (String key : map.keySet()) {
                if (map.get(key) == null) {
                    sb.append(" ").append(separator).append(" ").append(BeanUtil.getField(clazz, key).getAnnotation(Column.class).name()).append(" , ".equals(separator) ? " = null " : " is null ");
                } else {
                    sb.append(" ").append(separator).append(" ").append(BeanUtil.getField(clazz, key).getAnnotation(Column.class).name()).append(" = ");
                    // Numbers and Booleans are appended bare. A Date is first turned into a
                    // Timestamp, whose text has the form "yyyy-mm-dd hh:mm:ss.f". Any other value
                    // is quoted, with backslashes doubled and single quotes doubled, so O'Brien
                    // becomes 'O''Brien'.
                    if (!(map.get(key) instanceof Number) && !(map.get(key) instanceof Boolean)) {
                        // escape string literals for MySQL; a date is written as a JDBC timestamp
                        Object v = map.get(key) instanceof Date ? new Timestamp(((Date) map.get(key)).getTime()) : map.get(key);
                        String value = String.valueOf(v).replace("\\", "\\\\").replace("'", "''");
                        sb.append("'").append(value).append("' ");
                    } else {
                        sb.append(map.get(key));
                    }
                }
            }
            return sb;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeAll();
        }
    }

    /**
     * Closes the result set, statement and connection in that order, each in its own try, so a
     * failure on one still lets the others close. The fields keep their references afterwards, and
     * a later call closes them again, which JDBC defines as a no-op.
     */
    private void closeAll() {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
