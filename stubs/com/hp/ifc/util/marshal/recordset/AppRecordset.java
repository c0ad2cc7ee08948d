// Stand-in for the application server's recordset: the rows of a query, read whole, with a
// current row.
package com.hp.ifc.util.marshal.recordset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppRecordset {

        private List<Object[]> rows = new ArrayList<Object[]>();
        private AppField[] fields;
        private int current;

        public AppRecordset(ResultSet rs) throws SQLException {
                ResultSetMetaData meta = rs.getMetaData();
                fields = new AppField[meta.getColumnCount()];
                for (int k = 0; k < fields.length; k++)
                        fields[k] = new AppField(this, k, meta.getColumnType(k + 1));
                while (rs.next()) {
                        Object[] row = new Object[fields.length];
                        for (int k = 0; k < row.length; k++)
                                row[k] = rs.getObject(k + 1);
                        rows.add(row);
                }
        }

        public int getRecordCount() {
                return rows.size();
        }

        public AppField[] getFields() {
                return fields;
        }

        public void moveFirst() {
                current = 0;
        }

        public void moveNext() {
                current++;
        }

        Object getValue(int column) {
                return rows.get(current)[column];
        }
}
