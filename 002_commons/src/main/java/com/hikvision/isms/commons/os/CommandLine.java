/*
 * Runs operating system commands. exec starts a process, drains its two output streams on helper
 * threads and waits for it to end. runInScript writes a command into a randomly named script in
 * the working directory and runs it through exec. In synchronous mode it deletes the script
 * afterwards; otherwise it hands the script to a launcher, and the script deletes itself as its
 * last command.
 */
package com.hikvision.isms.commons.os;

import com.hikvision.isms.commons.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute command in the operating system
 */
public class CommandLine {
    private static final Logger log = LoggerFactory.getLogger(CommandLine.class);

    private CommandLine() {
    }

    public static boolean exec(String[] cmd) throws IOException {
        Runtime rt = Runtime.getRuntime();
        Process process = null;
        try {
            process = rt.exec(cmd);

            // Both streams are read concurrently so the child cannot block on a full output pipe
            // while waitFor waits.
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), 2);
            StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), 1);
            errorGobbler.start();
            inputGobbler.start();

            // The exit code is ignored, so true means only that waitFor returned, whatever the
            // command's result.
            process.waitFor();

            errorGobbler.interrupt();
            inputGobbler.interrupt();
        } catch (InterruptedException e) {
            // The command did not complete: keep the interrupt status and report failure.
            Thread.currentThread().interrupt();
            return false;
        }

        return true;
    }

    public static void runInScript(String cmd, boolean asynchronous) throws IOException {
        File batchFile = new File(System.getProperty("user.dir"), createScriptFileName());
        // For cmd "echo hi" in synchronous mode the file holds an empty first line, then echo hi,
        // then exit.
        StringBuilder callStr = new StringBuilder("\n").append(cmd);
        if (asynchronous) {
            if (HostHeplper.isWindows()) {
                // 弹出窗口执行完后自动删除
                callStr.append("\ndel ").append(batchFile.getAbsolutePath());
            } else {
                callStr.append("\nrm -f ").append(batchFile.getAbsolutePath());
            }
        }
        callStr.append("\nexit");

        log.debug("Contents are writing to the file [{}].", batchFile.getAbsolutePath());
        FileUtils.writeStringToFile(batchFile, callStr.toString(), false);
        batchFile.setExecutable(true);
        log.debug("Writing in file complete.");

        try {
            if (asynchronous) {
                if (HostHeplper.isWindows()) {
                    exec(new String[] {"cmd", "/C", "start /B " + batchFile.getAbsolutePath()});
                } else {
                    exec(new String[] {"/bin/sh", "-c", "xterm -e " + batchFile.getAbsolutePath()});
                }
            } else {
                // exec waits for the script, so the finally below deletes it only after the script
                // has ended or failed to start.
                exec(new String[] {batchFile.getAbsolutePath()});
            }
        } finally {
            // 同步模式的bat删除
            if (!asynchronous) {
                batchFile.delete();
            }
        }
    }

    private static String createScriptFileName() {
        SecureRandom rd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Yields names like tempBatch123456.sh, since nextInt stays within 0 to Integer.MAX_VALUE
        // minus one.
        sb.append("tempBatch").append(rd.nextInt(Integer.MAX_VALUE));
        if (HostHeplper.isWindows()) {
            sb.append(".bat");
        } else {
            sb.append(".sh");
        }
        return sb.toString();
    }
}
