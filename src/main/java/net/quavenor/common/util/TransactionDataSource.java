/*
 * Wraps a DataSource so that every caller shares one connection with auto-commit off, grouping the
 * work into one transaction. The first getConnection opens and caches the connection, and
 * prepareStatement reuses the cached statement while the SQL text is the same. The commit and
 * rollback methods act on that connection. close releases both the statement and the connection
 * and clears them, so the next getConnection opens a fresh connection; logging and timeout
 * settings pass straight to the wrapped source.
 */
package net.quavenor.common.util;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/*
 * 将 DataSource 包装 以支持事务
 * 使用方法：
 *  1.   ds = 原始数据源;
         2.   tds = new TransactionDataSource(ds);
         (方式一)
         3.   tds.transactionCommitOrRollback(); //事务提交
         (方式二)
         3.1  try {
                  3.2  操作1
                       操作2
                  3.3  操作3
                  3.4  tds.transactionCommit(); //事务提交
              } catch {
                  tds.transactionRollback(); //事务回滚
              } finally {
                  tds.close();
              }
 */
public class TransactionDataSource implements DataSource {

    private DataSource ds;
    private Connection conn;
    private PreparedStatement pst;
    private String sql;
    public TransactionDataSource(DataSource dataSource) {
        this.ds = dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Once a connection is cached it is returned to every caller; auto-commit is off, so
        // nothing persists until commit.
        if (conn == null) {
            conn = ds.getConnection();
            conn.setAutoCommit(false);
        }
        return conn;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Credentials only matter for the first open; later calls get the cached connection
        // whatever they pass.
        if (conn == null) {
            conn = ds.getConnection(username, password);
            conn.setAutoCommit(false);
        }
        return conn;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        if (pst == null) {
            this.sql = sql;
            pst = getConnection().prepareStatement(sql);
            return pst;
        }
        // Identical SQL returns the same statement object, so parameters set on it earlier stay
        // until they are set again.
        if (this.sql.equals(sql)) {
            return pst;
        } else {
            this.sql = sql;
            pst = getConnection().prepareStatement(sql);
            return pst;
        }
    }

    //事务提交
    public void transactionCommit() throws SQLException {
        // A no-op when no connection has been opened yet.
        if (conn != null) {
            conn.commit();
        }
    }

    //事务回滚
    public void transactionRollback() throws SQLException {
        if (conn != null) {
            conn.rollback();
        }
    }

    //事务提交或回滚同时关闭连接, true = 提交 false = 回滚 
    public boolean transactionCommitOrRollback() throws SQLException {
        // Returns true only if commit succeeds. A failed commit is rolled back, and close runs
        // either way; if the rollback throws, that exception propagates after close. With no open
        // connection it returns false.
        if (conn != null) {
            try {
                conn.commit();
                return true;
            } catch (SQLException e) {
                conn.rollback();
            } finally {
                close();
            }
        }
        return false;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return ds.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        ds.setLogWriter(out);

    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        ds.setLoginTimeout(seconds);

    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return ds.getLoginTimeout();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            // Reflective call to the wrapped source's unwrap. An SQLException it throws arrives as
            // the cause of the invocation exception and is rethrown; any other failure yields
            // null.
            Method m = ds.getClass().getMethod("unwrap", Class.class);
            if (m == null) {
                return null;
            }
            return (T) m.invoke(ds, iface);
        } catch (Exception e) {
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return ds.isWrapperFor(iface);
    }

    //关闭PreparedStatement 和 Connection
    public void close() {
        try {
            // Failures while closing are swallowed.
            pst.close();
        } catch (Exception e) {}
        // Both fields are cleared even after a failed or null close, so close can be called
        // repeatedly without error.
        pst = null;
        try {
            conn.close();
        } catch (Exception e) {}
        conn = null;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Returns null rather than asking the wrapped source.
        return null;
    }

}
