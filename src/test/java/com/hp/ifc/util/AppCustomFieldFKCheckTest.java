/*
 * Tests the foreign-key check tool two ways: as a user runs it, by starting its main in a child
 * JVM inside a temporary folder and reading its console output and the CFFKCheck.log it writes
 * there, and by calling its static CFFKFix and convertStreamToStringArray directly. database()
 * builds an H2 database and returns the -D settings that the account, role and query-manager
 * classes read, so a test that needs data must call it before run. The text passed to run becomes
 * the child's stdin, which answers the tool's yes/no prompt.
 */
package com.hp.ifc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppCustomFieldFKCheckTest {

        /**
         * JUnit makes a fresh folder before each test and deletes it after, so one test's log and
         * database never reach another.
         */
        @Rule
        public TemporaryFolder folder = new TemporaryFolder();

        /**
         * Starts main in a child JVM in the temporary folder, as a user does, with the given
         * settings and arguments, and returns what it printed.
         */
        private String run(String input, String[] settings, String... args) throws Exception {
                // The child uses the same java binary and classpath as this JVM, so it finds the
                // tool, the server classes and the H2 driver. Settings go before the class name so
                // they act as JVM options; args go after it and reach main.
                List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
                command.addAll(Arrays.asList(settings));
                command.add(AppCustomFieldFKCheck.class.getName());
                command.addAll(Arrays.asList(args));
                // Merging stderr into stdout puts stack traces into the returned text, and only
                // one pipe has to be drained.
                Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
                process.getOutputStream().write(input.getBytes());
                // Closing stdin gives the child end of input, so a run with empty input can't wait
                // forever on a prompt.
                process.getOutputStream().close();
                // With the delimiter \A the whole stream is one token, read until the child closes
                // its output. Empty output would make next() throw.
                String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
                process.waitFor();
                return output;
        }

        /**
         * Makes an H2 database from stubs/schema.sql with one existing code, two dangling codes and
         * a null code, points this JVM's direct calls at it, and returns the settings that point the
         * tool at it as a system administrator.
         */
        private String[] database() throws Exception {
                // A file-based H2 URL in the temporary folder lets each child JVM open the same
                // data this JVM inserted.
                String url = "jdbc:h2:" + new File(folder.getRoot(), "fk").getAbsolutePath();
                try (Connection connection = DriverManager.getConnection(url)) {
                        // The script path is relative to this JVM's working directory, not to the
                        // temporary folder.
                        PreparedStatement script = connection.prepareStatement("runscript from ?");
                        script.setString(1, "stubs/schema.sql");
                        script.execute();
                        // Code 10 is the only valid target. Service call 1 points at it, call 2
                        // dangles at 99, call 3 is null and so not dangling, and problem 4 dangles
                        // at 98. The changes table gets no rows, which the debug test relies on.
                        insert(connection, "codes", 10, 10L);
                        insert(connection, "service_calls", 1, 10L);
                        insert(connection, "service_calls", 2, 99L);
                        insert(connection, "service_calls", 3, null);
                        insert(connection, "problems", 4, 98L);
                }
                System.setProperty("ifc.db.url", url);
                // ifc.account=admin together with ifc.admin=true passes both account checks that
                // refusesMissingOrPlainAccount exercises.
                return new String[] {"-Difc.db.url=" + url, "-Difc.account=admin", "-Difc.admin=true"};
        }

        private void insert(Connection connection, String table, int id, Long code) throws Exception {
                PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (?, ?)");
                insert.setInt(1, id);
                insert.setObject(2, code);
                insert.execute();
        }

        /**
         * Rereads the file on each call. The last run in updatesOnlyWhenAnsweredYes expects no
         * earlier Item lines, so each run must leave only its own output here.
         */
        private String log() throws Exception {
                return new String(Files.readAllBytes(new File(folder.getRoot(), "CFFKCheck.log").toPath()));
        }

        @Test
        public void printsUsageWithoutCheck() throws Exception {
                // -update is given but -check is not, and that alone brings up the usage text.
                String output = run("", new String[0], "-update");
                assertTrue(output.contains("or input argument: -check\n"));
                assertTrue(output.contains("or input argument: -check -update\n"));
        }

        @Test
        public void refusesMissingOrPlainAccount() throws Exception {
                // With no ifc.account there is no default account at all.
                run("", new String[0], "-check");
                assertTrue(log().startsWith("No default user"));
                // The account exists but ifc.admin is unset, so the role check fails. This run
                // also passes the slash form /check.
                run("", new String[] {"-Difc.account=clerk"}, "/check");
                assertTrue(log().contains("This account is not system account"));
        }

        @Test
        public void listsDanglingCodesUnderTheirItems() throws Exception {
                run("", database(), "-check");
                String log = log();
                // Only call 2 with code 99 is listed. Call 1 is valid and call 3 is null.
                assertTrue(log.contains("Item: Service Call \nser.id, ser.code \n2        99        \n\n"));
                assertTrue(log.contains("Item: Problem \npro.id, pro.code \n4        98        \n\n"));
                // The changes table has no rows, so without -debug its heading is not written.
                assertFalse(log.contains("Item: Change"));
        }

        @Test
        public void updatesOnlyWhenAnsweredYes() throws Exception {
                String[] settings = database();
                // Answering n still lists the dangling rows but updates nothing.
                run("n\n", settings, "-check", "-update");
                assertTrue(log().contains("Item: Problem"));
                assertFalse(log().contains("Updating"));
                run("y\n", settings, "-check", "-update");
                // Only problem 4 dangles at 98, so clearing problems updates one row.
                assertTrue(log().contains("update problems set code = null where code not in (select id from codes)\nRecords update count:1\n"));
                assertTrue(log().contains("Add constraint fk_wor_code foreign key done\n"));
                run("", settings, "-check");
                // After the updates a plain check finds no dangling code in any table.
                assertFalse(log().contains("Item:"));
        }

        @Test
        public void debugReportsEmptyQueriesZeroCountsAndAlters() throws Exception {
                run("y\n", database(), "-check", "-update", "-debug");
                String log = log();
                // With -debug the empty changes query still prints its heading and column line.
                // Its update clears nothing, hence a count of 0, and its ALTER is echoed before
                // the result line.
                assertTrue(log.contains("Item: Change \ncha.id, cha.code \n\n"));
                assertTrue(log.contains("Records update count:0"));
                assertTrue(log.contains("alter table changes add constraint fk_cha_code foreign key (code) references codes (id)\nAdd constraint"));
        }

        @Test
        public void fixReportsAFailingStatementAndRunsTheRest() throws Exception {
                database();
                // The first statement names a missing table, yet the two after it still run. The
                // one row of problems gives the count of 1.
                String report = AppCustomFieldFKCheck.CFFKFix(new String[] {"update nothing set code = null", "ALTER TABLE changes ADD CONSTRAINT FK_CHA FOREIGN KEY (code) REFERENCES codes (id)", "update problems set code = null"}, false);
                // The code and message come from H2's SQLException, as formatted by
                // AppQueryManager.
                assertTrue(report.contains("JDBC error 42102: Table \"NOTHING\" not found"));
                assertTrue(report.contains("Add constraint FK_CHA foreign key done"));
                assertTrue(report.contains("Records update count:1"));
        }

        @Test
        public void readsStatementsAcrossLinesWithoutRemLines() throws Throwable {
                // The script has a REM line, two statements on one line, and one statement across
                // two lines. The expected three results show the REM line dropped and the inner
                // newline of the last statement turned into a space, since trim removes only the
                // ends.
                String script = "REM a comment\nselect a from t;update t set a = 1;\nupdate t\nset b = 2;\n";
                String[] sqls = AppCustomFieldFKCheck.convertStreamToStringArray(new ByteArrayInputStream(script.getBytes()));
                assertEquals(3, sqls.length);
                assertEquals("select a from t", sqls[0].trim());
                assertEquals("update t set a = 1", sqls[1].trim());
                assertEquals("update t set b = 2", sqls[2].trim());
        }
}
