package com.hp.ifc.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppCustomFieldFKCheckTest {

        @Rule
        public TemporaryFolder folder = new TemporaryFolder();

        /**
         * Starts main in a child JVM in the temporary folder, as a user does, with the given
         * settings and arguments, and returns what it printed.
         */
        private String run(String input, String[] settings, String... args) throws Exception {
                List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
                command.addAll(Arrays.asList(settings));
                command.add(AppCustomFieldFKCheck.class.getName());
                command.addAll(Arrays.asList(args));
                Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
                process.getOutputStream().write(input.getBytes());
                process.getOutputStream().close();
                String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
                process.waitFor();
                return output;
        }

        private String log() throws Exception {
                return new String(Files.readAllBytes(new File(folder.getRoot(), "CFFKCheck.log").toPath()));
        }

        @Test
        public void printsUsageWithoutCheck() throws Exception {
                String output = run("", new String[0], "-update");
                assertTrue(output.contains("or input argument: -check\n"));
                assertTrue(output.contains("or input argument: -check -update\n"));
        }

        @Test
        public void refusesMissingOrPlainAccount() throws Exception {
                run("", new String[0], "-check");
                assertTrue(log().startsWith("No default user"));
                run("", new String[] {"-Difc.account=clerk"}, "/check");
                assertTrue(log().contains("This account is not system account"));
        }
}
