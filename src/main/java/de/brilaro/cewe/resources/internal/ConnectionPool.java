package de.brilaro.cewe.resources.internal;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to the resource database, a SQLite file, through its JDBC driver. Each
 * call opens a new connection, which the caller closes; SQLite serialises the writers.
 */
public class ConnectionPool {

    private static final String DRIVER = "org.sqlite.JDBC";

    private final String mUrl;

    public ConnectionPool(File database) {
        mUrl = "jdbc:sqlite:" + database.getAbsolutePath();
    }

    public Connection getConnection() throws SQLException {
        try {
            Class.forName(DRIVER);
        } catch (ClassNotFoundException e) {
            throw new SQLException("the SQLite JDBC driver is missing", e);
        }
        return DriverManager.getConnection(mUrl);
    }
}
