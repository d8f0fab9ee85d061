/*
 * Runs real shell commands through CommandLine and checks their effects on files in a temporary
 * directory.
 */
package com.hikvision.isms.commons.os;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineTest {

    private static String[] scripts() {
        // Lists files whose names start with tempBatch in the working directory; comparing the
        // lists before and after shows runInScript leaves no such file behind.
        return new File(System.getProperty("user.dir")).list((dir, name) -> name.startsWith("tempBatch"));
    }

    @Test
    void runInScriptRunsCommandAndDeletesScript(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.txt");
        String[] before = scripts();
        // The ">" redirection is shell syntax, so it takes effect here because the command runs
        // from a script.
        CommandLine.runInScript("echo hello > " + out, false);
        assertEquals("hello", new String(Files.readAllBytes(out), StandardCharsets.UTF_8).trim());
        assertArrayEquals(before, scripts());
    }

    @Test
    void execRunsPlainCommand(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("touched");
        // exec gets the program and its argument as separate array items; touch is a Unix command.
        assertTrue(CommandLine.exec(new String[] {"touch", file.toString()}));
        assertTrue(Files.exists(file));
    }
}
