/*
 * Opens plain JDBC connections from a properties file on the classpath. getFactory keeps one
 * factory per file name; each factory loads its file once and loads the driver class.
 * getConnection then opens a connection from the url, username and password keys.
 */
package com.raltezo.jdbc.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按classpath上的配置文件(jdbc.driver, jdbc.url, jdbc.username, jdbc.password)获取JDBC连接
 */
public class ConnectionFactory {

    /**
     * Keyed by the resource name exactly as it is passed to getFactory.
     */
    private static final Map<String, ConnectionFactory> FACTORIES = new ConcurrentHashMap<String, ConnectionFactory>();

    private final Properties properties = new Properties();

    private ConnectionFactory(String fileName) {
        // The name is resolved through the class loader, so it is relative to the classpath root
        // and takes no leading slash.
        InputStream in = ConnectionFactory.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new IllegalArgumentException("Settings file not found: " + fileName);
        }
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            // Loading the driver class lets drivers that register themselves on class load become
            // known to DriverManager before the first getConnection.
            Class.forName(properties.getProperty("jdbc.driver"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ConnectionFactory getFactory(String fileName) {
        ConnectionFactory factory = FACTORIES.get(fileName);
        if (factory == null) {
            factory = new ConnectionFactory(fileName);
            FACTORIES.put(fileName, factory);
        }
        return factory;
    }

    /**
     * Each call opens a new connection; the caller owns it and must close it.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(properties.getProperty("jdbc.url"),
                properties.getProperty("jdbc.username"), properties.getProperty("jdbc.password"));
    }
}
