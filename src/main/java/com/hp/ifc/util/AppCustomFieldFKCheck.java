/*
 * Command-line tool that runs two sets of SQL, read from classpath resources, against the
 * application database through a server dispatch proxy, and writes a report to CFFKCheck.log. main
 * reads the check, update and debug switches, splits select.sql and update.sql into statements
 * with convertStreamToStringArray, and opens a workflow session under the default application
 * account. Work goes on only if that account is a system administrator. findAllImpactItems runs
 * each select and lists the rows it finds; then, only after the user types y, CFFKFix runs each
 * update and alter statement and records counts, added constraints and errors. The session sits in
 * a static field so the final block can disconnect it, and the process ends through System.exit(0)
 * whether the run succeeded or not.
 */
package com.hp.ifc.util;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

public class AppCustomFieldFKCheck {

        /**
         * Set by main once the workflow session opens. The finally block reads it here to
         * disconnect whether or not the work succeeded.
         */
        private static com.hp.ifc.wf.AppSession session;
        private static java.io.InputStream in;

        /**
         * Returns true if any argument starts with "/update" or "-update", ignoring case. It is a
         * prefix match, so "-updateAll" also counts. A null array gives false.
         */
        private static boolean findUpdate(String args[]) {
                if(args != null) {
                        for(int i = 0; i < args.length; i++) {
                                String arg = args[i];
                                if(arg.toLowerCase().startsWith("/update") || arg.toLowerCase().startsWith("-update"))
                                        return true;
                        }

                }
                return false;
        }

        /**
         * Joins all non-comment lines of the stream and passes the text to tokenize with ";" as
         * the delimiter, so a statement ends at a semicolon rather than at a line end. A null
         * stream, such as a missing resource, gives null instead of an empty array.
         */
        public static String[] convertStreamToStringArray(java.io.InputStream is)
                throws Throwable
        {
                java.util.Vector vector = new Vector();

                if (is != null) {
                        String line = null;
                        StringBuffer sb = new StringBuffer();
                        try
                        {
                                // No charset is given, so the platform default encoding decodes
                                // the script.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                                while ((line = reader.readLine()) != null){
                                        // A line starting with "REM" is a comment and is dropped.
                                        if(!line.trim().startsWith("REM")){

                                                // Lines are joined with a space, so a statement
                                                // may span lines.
                                                sb.append(' ').append(line);
                                        }

                                }

                        } finally
                        {
                                // The stream is closed in finally, so it is released even when
                                // reading throws. The caller does not close it again.
                                is.close();
                        }
                        // Every joined line starts with a space, so each statement comes back with
                        // leading whitespace. Both consumers trim it before testing keywords.
                        String[] sqls = com.hp.ifc.util.AppUtilities.tokenize(sb.toString(),";");

                        return sqls;
                } else {
                        return null;
                }
        }


        /**
         * Reads the switches, runs the check and optional update under a system administrator
         * session, and always writes the collected text to CFFKCheck.log before exiting.
         */
        public static void main(String[] args)
        {

                boolean check = findCheck(args);
                boolean update = findUpdate(args);
                boolean debug = findDebug(args);
                // Without a check switch the tool prints usage and exits before any log file is
                // created. This means update has no effect unless check is also given.
                if(!check){
                        System.out.println("or input argument: -check");
                        System.out.println("or input argument: -check -update");
                        System.exit(0);
                }
                // The leading slash makes these absolute resource names, looked up at the
                // classpath root rather than beside this class's package.
                InputStream in1 = AppCustomFieldFKCheck.class.getResourceAsStream("/select.sql");
                InputStream in2 = AppCustomFieldFKCheck.class.getResourceAsStream("/update.sql");
                FileOutputStream fos = null;
                PrintWriter pw = null;
                StringBuffer sb = new StringBuffer();
                try {
                        // Created in the working directory and overwritten on each run.
                        fos = new FileOutputStream("CFFKCheck.log");
                        pw = new PrintWriter(fos);

                        String[] selectSqls = convertStreamToStringArray(in1);
                        String[] updateSqls = convertStreamToStringArray(in2);

                        // Client mode is switched on before the default account is looked up and
                        // the session begins, and the lookup depends on that order.
                        com.hp.ifc.sys.AppSystem.runAsClient();
                        AppApplAccount account = com.hp.ifc.rep.AppApplAccount.getDefaultApplAccount();
                        if(account == null){
                                sb.append("No default user, please set user account firstly with ServiceDesk client setting application");
                        }else{
                                sb.append("Using account:").append(account.getApplAccountName()).append("\n");

                                // The session is stored in the static field, not a local, so the
                                // finally block can still reach it.
                                session = AppWorkflowManager.begin(true,account, 0);
                                String ss = "";

                                if(session != null && session.getAccount() != null){
                                        // Both the check and the update run only for a system
                                        // administrator role. Any other account just gets a
                                        // message in the log.
                                        if (session.getRoleInfo().isSystemAdministrator()){
                                                if(check){
                                                        System.out.println("Starting to find all impact items...");
                                                        ss = findAllImpactItems(selectSqls, debug);
                                                        sb.append(ss);
                                                }
                                                if(update){
                                                        System.out.println("Starting to Update impacted Codes and fix foreign keys...");
                                                        System.out.println("Warning: it will clear all the impacted codes in the related items. Clear all impacted codes: y or n?");
                                                        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                                                        // Only "y" or "Y" starts the update. Any other
                                                        // reply, or end of input (readLine returns null, so
                                                        // equalsIgnoreCase is false), skips it.
                                                        String temp = in.readLine();
                                                        if("y".equalsIgnoreCase(temp)){
                                                                ss = CFFKFix(updateSqls, debug);
                                                                sb.append(ss);
                                                        }

                                                }

                                        } else {
                                          sb.append("This account is not system account, please use system account to execute.\n");
                                        }
                                } else {
                                          sb.append("Session or account is null.\n");
                                }

                        }

                } catch (Throwable ex) {
                        // Any failure in loading scripts, starting the session or running queries
                        // ends up in the log as its message. The stack trace goes to the console.
                        sb.append(ex.getMessage()).append("\n");
                        ex.printStackTrace();
                } finally {
                        try
                        {
                                // The log gets whatever text has built up so far, so a run that
                                // failed part way still records the output before the failure.
                                pw.write(sb.toString());
                                pw.flush();
                                fos.close();
                                pw.close();
                        }
                        catch (Exception ex)
                        {
                                ex.printStackTrace();
                        }
                        if (session != null) {

                                session.disconnect();
                        }
                        System.out.println("Please find log file: CFFKCheck.log for more detail info.");
                        // Exit code 0 is used on every path, so callers cannot tell success from
                        // failure by the exit status.
                        System.exit(0);
                }
        }



        /**
         * Runs each statement as DDL through the dispatcher, reports update counts and added
         * foreign keys, and records failures without stopping, so one bad statement does not block
         * the rest.
         */
        public static String  CFFKFix(String[] Sqls, boolean debug){
                StringBuffer sb = new StringBuffer();
                sb.append("\n").append("Starting to Update impacted Codes and fix foreign keys...").append("\n");
                IAppSrvDispatch dispatcher = (IAppSrvDispatch)AppORB.proxyOf(IAppSrvDispatch.class);
                String sql = null;
                // Stays -1 if the dialect lookup fails. In that case neither branch of the
                // duplicate-constraint test can match, and every error is logged as it is.
                Integer dialect  = new Integer(-1);
                try{
                        dialect = (Integer)dispatcher.invokeStatic("com.hp.ifc.da.AppQueryManager","getDialect", new Object[]{new Integer(1)});
                }catch(Exception ex){
                        ex.printStackTrace();
                }
                int dialect_int = dialect.intValue();
                String fkName = "";
         // fkName is set only when an alter statement is seen. Later update statements keep the
         // name from the most recent alter, and that stale name is what a warning would print.
         for(int i = 0; i < Sqls.length; i++){
                        sql = Sqls[i].trim();
                        // The keyword test lowercases the statement, so "ALTER TABLE" is
                        // recognised too.
                        if (sql.toLowerCase().indexOf("alter ")> -1){
                           int index_FK = sql.toLowerCase().indexOf("constraint ");
                           int index_key = sql.toLowerCase().indexOf("foreign key");
                           // "constraint " is 11 characters, so the name runs from just after it
                           // up to "foreign key". For "alter table t add constraint FK_A foreign
                           // key (c)" this gives "FK_A " with its trailing space, which the report
                           // relies on.
                           // Without a named constraint the name is empty.
                           fkName = (index_FK > -1 && index_key > index_FK) ? sql.substring(index_FK+11, index_key) : "";
                        }
                        // Skips the empty piece left after a trailing semicolon or between two
                        // consecutive semicolons.
                        if (sql.length()>0){
                                try{
                                        // The statement goes to executeDDLQuery even for updates.
                                        // Its Integer result is used as the affected-row count in
                                        // the report.
                                        Integer count = (Integer)dispatcher.invokeStatic("com.hp.ifc.da.AppQueryManager", "executeDDLQuery", new Object[] {
                                new String(sql.trim()),
                                new Integer(1),
                                new Integer(9),
                                new Boolean(false),
                                "ddl.txt"
                        });


                        if(sql.toLowerCase().indexOf("update ") > -1){
                           // Without debug, updates that changed no rows are left out of the
                           // report, so it lists only statements that touched data.
                           if ( debug || (count != null && count.intValue()>0)){
                                sb.append("\n").append(sql).append("\n");
                                sb.append("Records update count:").append(count).append("\n");
                           }

                        }else if(sql.toLowerCase().indexOf("alter ") > -1){
                           if (debug){
                                  sb.append("\n").append(sql).append("\n");
                           }

                           // A successful alter is always reported, with or without debug. This
                           // line is not reached when the statement throws.
                           sb.append("Add constraint ").append(fkName).append("foreign key done").append("\n");
                        }

                                }catch(Throwable ex){
                                        // The duplicate-constraint test depends on the dialect:
                                        // dialect 0 looks for "ORA-02275" in the message and
                                        // dialect 1 for "JDBC error 2714". Either match turns the
                                        // error into a warning, and the full message appears only
                                        // in debug mode.
                                        if ((dialect_int == 0 && ex.getMessage().indexOf("ORA-02275")>-1)||(dialect_int == 1 && ex.getMessage().indexOf("JDBC error 2714")>-1)){
                                                sb.append("Warning: such a referential constraint: ").append(fkName).append(" already exists in the table").append("\n");
                                                if (debug){
                                                        sb.append(ex.getMessage()).append("\n");
                                                }
                                        }else{
                                                // Any other failure is logged with its raw message,
                                                // and the loop moves on to the next statement.
                                                sb.append(ex.getMessage()).append("\n");
                                        }
                                }

                        }
                }
                sb.append("\n").append("Updating impacted Codes and fixing foreign keys done").append("\n");
                return sb.toString();
        }

        /**
         * Same prefix, case-insensitive match as findUpdate, for "/check" or "-check". A null
         * array gives false.
         */
        private static boolean findCheck(String args[]) {
                if(args != null) {
                        for(int i = 0; i < args.length; i++) {
                                String arg = args[i];
                                if(arg.toLowerCase().startsWith("/check") || arg.toLowerCase().startsWith("-check"))
                                        return true;
                        }

                }
                return false;
        }

        /**
         * Runs each select statement and, for those that return rows (or all of them in debug
         * mode), prints item labels, the selected column list and every row.
         */
        public static   String findAllImpactItems(String[] Sqls, boolean debug){
                 StringBuffer sb = new StringBuffer();
                sb.append("Starting to find all impact items...").append("\n");
                 IAppSrvDispatch dispatcher = (IAppSrvDispatch)AppORB.proxyOf(IAppSrvDispatch.class);
                 String sql = null;
                 // Eight spaces follow each value, as the column separator in the log.
                 String tabStr = "        ";
                 for(int i = 0; i < Sqls.length; i++){
                          sql = Sqls[i].trim();
                          // This test is case-sensitive, so only a lowercase "select " is run.
                          // Other statements are skipped silently.
                          if(sql.indexOf("select ")>=0){
          AppRecordset rs = (AppRecordset)dispatcher.invokeStatic("com.hp.ifc.da.AppQueryManager", "executeQuery", new Object[] {
                                new String(sql.trim()),
                                new Integer(1)
                        });
              int len = rs.getRecordCount();
               AppField[] fields = rs.getFields();
                                // In debug mode even empty results print their heading and column
                                // list.
                                if (debug || len >0){

                                        // The labels come from table-alias prefixes found anywhere
                                        // in the statement. A query that joins several aliases
                                        // gets one label for each alias it contains.
                                        if(sql.indexOf("ser.")>-1){
                                                sb.append("\nItem: Service Call \n");
                                        }
                                        if(sql.indexOf("pro.")>-1){
                                                sb.append("\nItem: Problem \n");
                                        }
                                        if(sql.indexOf("cha.")>-1){
                                                sb.append("\nItem: Change \n");
                                        }
                                        if(sql.indexOf("cit.")>-1){
                                                sb.append("\nItem: Configuration item \n");
                                        }
                                        if(sql.indexOf("srv.")>-1){
                                                sb.append("\nItem: Service  \n");
                                        }
                                        if(sql.indexOf("wor.")>-1){
                                                sb.append("\nItem: Work order \n");
                                        }
                                        // Takes the text between "select " and " from ", with one
                                        // trailing space. For "select ser.id, ser.code from t" the
                                        // start is 0+7=7 and the end is one past the space before
                                        // "from", giving "ser.id, ser.code ".
                                        sb.append(sql.substring(sql.indexOf("select ")+7, sql.toLowerCase().indexOf(" from ")+1)).append("\n");

                                        // The cursor is reset to the first row before the loop.
                                        // The loop then walks exactly getRecordCount rows with
                                        // moveNext.
                                        rs.moveFirst();
                                          for(int j = 0; j< len; j++){
                                                  for(int k = 0; k < fields.length; k++){
                                                          // Fields of type 4 or 5 are read with getLong and
                                                          // all others with getString. The same field array is
                                                          // read on each pass, and moveNext advances the row
                                                          // between passes.
                                                          if(fields[k].getType() ==4 || fields[k].getType() ==5 )
                                                                  sb.append(fields[k].getLong()).append(tabStr);
                                                          else
                                                                  sb.append(fields[k].getString()).append(tabStr);
                                                  }
                                                  sb.append("\n");
                                                  rs.moveNext();
                                          }
                                                sb.append("\n");

                              }

                          }
                 }


                 // This closing line is added even when no statement returned rows.
                 sb.append("Finding impact items done.").append("\n");
                 return sb.toString();
        }



        /**
         * Same prefix, case-insensitive match as findUpdate, for "/debug" or "-debug". Debug
         * widens both reports: empty selects, zero-count updates, alter text and full
         * duplicate-constraint messages all get logged.
         */
        private static boolean findDebug(String args[]) {
                if(args != null) {
                        for(int i = 0; i < args.length; i++) {
                                String arg = args[i];
                                if(arg.toLowerCase().startsWith("/debug") || arg.toLowerCase().startsWith("-debug"))
                                        return true;
                        }

                }
                return false;
        }

}
