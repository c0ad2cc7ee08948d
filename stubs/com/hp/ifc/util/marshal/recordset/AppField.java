// Stand-in for the application server's recordset field: a column, read at the current row of
// its recordset.
package com.hp.ifc.util.marshal.recordset;

public class AppField {

        private AppRecordset recordset;
        private int column;
        private int type;

        AppField(AppRecordset recordset, int column, int type) {
                this.recordset = recordset;
                this.column = column;
                this.type = type;
        }

        /**
         * The column's java.sql.Types code.
         */
        public int getType() {
                return type;
        }

        public long getLong() {
                return ((Number) recordset.getValue(column)).longValue();
        }

        public String getString() {
                return String.valueOf(recordset.getValue(column));
        }
}
