package com.calrolia.installer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs system commands for the installer and stops or starts the agent's service.
 */
public class CLSInstallUtils {

    /** The agent's service, as systemctl knows it. */
    private static final String AGENT_SERVICE = "calroliaagent";

    /**
     * An exit code of -1 marks a command that could not start or whose wait was interrupted.
     */
    public static class CommandResult {
        private final int exitCode;
        private final String output;

        CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        public boolean success() {
            return exitCode == 0;
        }

        public String getOutput() {
            return output;
        }
    }

    /**
     * Runs the command, waits for it and returns its exit code with its output (stderr merged).
     * A command that cannot be started fails with the reason as its output.
     */
    public static CommandResult executeCommand(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin lets a command that reads input see end of file instead of waiting.
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            // All output is drained before waitFor, so a command that fills the pipe buffer cannot
            // block. read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded with the platform default charset.
            return new CommandResult(process.waitFor(), out.toString());
        } catch (IOException e) {
            return new CommandResult(-1, e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see the interrupt.
            Thread.currentThread().interrupt();
            return new CommandResult(-1, e.getMessage());
        }
    }

    public static CommandResult stopAgent() {
        return executeCommand("systemctl", "stop", AGENT_SERVICE);
    }

    /**
     * A non-zero exit becomes an IOException whose message is the command output.
     */
    public static void startAgent() throws IOException {
        CommandResult result = executeCommand("systemctl", "start", AGENT_SERVICE);
        if (!result.success()) {
            throw new IOException(result.getOutput());
        }
    }
}
