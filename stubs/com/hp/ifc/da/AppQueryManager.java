// Stand-in for the application server's query manager: it runs the SQL over JDBC on the
// database whose URL is the setting ifc.db.url.
package com.hp.ifc.da;

import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class AppQueryManager {

        /**
         * 0 for Oracle, 1 for SQL Server, 2 for any other database.
         */
        public static Integer getDialect(Integer dataSource) {
                try (Connection connection = connect()) {
                        String product = connection.getMetaData().getDatabaseProductName();
                        if (product.startsWith("Oracle"))
                                return new Integer(0);
                        return new Integer(product.startsWith("Microsoft SQL Server") ? 1 : 2);
                } catch (SQLException e) {
                        throw failure(e);
                }
        }

        public static AppRecordset executeQuery(String sql, Integer dataSource) {
                try (Connection connection = connect()) {
                        return new AppRecordset(connection.createStatement().executeQuery(sql));
                } catch (SQLException e) {
                        throw failure(e);
                }
        }

        public static Integer executeDDLQuery(String sql, Integer dataSource, Integer timeout, Boolean commit, String logName) {
                try (Connection connection = connect()) {
                        return new Integer(connection.createStatement().executeUpdate(sql));
                } catch (SQLException e) {
                        throw failure(e);
                }
        }

        private static Connection connect() throws SQLException {
                return DriverManager.getConnection(System.getProperty("ifc.db.url"));
        }

        private static RuntimeException failure(SQLException e) {
                return new RuntimeException("JDBC error " + e.getErrorCode() + ": " + e.getMessage());
        }
}
