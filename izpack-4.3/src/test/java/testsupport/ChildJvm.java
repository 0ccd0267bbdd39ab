package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Runs a static check method of a test class in a new JVM on the test class path (plus the given
 * entries), with DISPLAY at an Xvfb started for it on a free display that Xvfb picks itself.
 */
public final class ChildJvm {

    private ChildJvm() {
    }

    public static void run(Class<?> test, String method, String... extraClassPath) throws Exception {
        // With -displayfd 1, Xvfb picks a free display and writes its number to stdout once it is
        // ready, so the readLine below also waits for startup.
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24", "-nolisten", "tcp")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // A null line means Xvfb exited before it reported a display.
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            assertNotNull("Xvfb did not start", display);
            StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
            for (String entry : extraClassPath) {
                classPath.append(File.pathSeparator).append(entry);
            }
            File log = File.createTempFile(method, ".log");
            ProcessBuilder jvm = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath.toString(), ChildJvm.class.getName(), test.getName(), method);
            // DISPLAY takes the form ":<number>"; trim drops stray whitespace around the number.
            jvm.environment().put("DISPLAY", ":" + display.trim());
            Process child = jvm.redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = child.waitFor(60, TimeUnit.SECONDS);
            // This kills a child that is still running after the timeout, and does nothing to one
            // that has ended, so the log is complete before it is read.
            child.destroyForcibly();
            String output = new String(Files.readAllBytes(log.toPath()));
            log.delete();
            if (!ended) {
                fail(method + " did not end within 60 s:\n" + output);
            }
            // This is reached only when the child ended, because fail throws, so exitValue cannot
            // throw here.
            assertEquals(method + " failed:\n" + output, 0, child.exitValue());
        } finally {
            // The finally block stops Xvfb even when an assertion fails, and waitFor holds the
            // next test until the display is released.
            xvfb.destroy();
            xvfb.waitFor();
        }
    }

    /** In the new JVM: runs the check, then ends the JVM, which the AWT threads would keep alive. */
    public static void main(String[] args) {
        try {
            // The method must be public, static and take no arguments, because it is looked up
            // with no parameter types and invoked with a null target.
            Class.forName(args[0]).getMethod(args[1]).invoke(null);
            System.exit(0);
        } catch (Throwable t) {
            (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace();
            System.exit(1);
        }
    }
}
