/*
 * Runs one ping as a runnable task. run builds the ping command line from the executor's settings
 * and starts it as a process. It reads the error lines, then the output lines, and has the
 * executor parse them. A parsed PingResult is added to the owner of the listener's callback, and
 * the health checker is told that this owner's task finished. When the command fails or parsing
 * gives no PingResult, neither step happens. The executor must be a PingCommand and the listener a
 * PingCallback, or the casts throw outside the try block.
 */
package app.ping.exec;

import app.health.core.HealthChecker;
import app.health.core.PingCallback;
import app.health.ping.PingCommand;
import app.health.ping.PingResult;

import java.util.ArrayList;
import java.util.List;

public class CommandTask implements Runnable {
    public final CommandExecutor<?> executor;
    public final ResultListener<?> listener;

    public CommandTask(ExecutorHolder executorHolder, CommandExecutor<?> commandExecutor, ResultListener<?> resultListener) {
        this.executor = commandExecutor;
        this.listener = resultListener;
    }


    public void run() {
        // Stays null unless parseOutput returns a value; a null result means nothing is reported.
        CommandResult result = null;
        List<String> outputList = new ArrayList<>();
        List<String> errorList = new ArrayList<>();

        // The executor is a ping command; its command line is built from its settings.
        PingCommand pingCommand = (PingCommand) executor;
        // -c count, -i interval, -s packet size, -t TTL, -w deadline; %.4f gives the interval's
        // fractional seconds, the deadline is whole seconds (iputils' ping refuses a fraction).
        pingCommand.command = String.format("ping -c%d  -i%.4f  -s%d  -t%d  -w%d  %s",
                pingCommand.count, pingCommand.interval, pingCommand.packetSize, pingCommand.ttl, (int) pingCommand.deadline, pingCommand.target);

        if (executor.command != null) {
            try {
                // exec(String) splits the string on whitespace, so the doubled spaces in the
                // format do not produce empty arguments.
                Process process = Runtime.getRuntime().exec(executor.command);

                if (process != null) {
                    // The error stream is drained first, then the output; each readStream call
                    // blocks until its stream ends.
                    errorList = executor.readStream(process.getErrorStream());
                    outputList = executor.readStream(process.getInputStream());

                    result = executor.parseOutput(outputList, errorList);

                    try {
                        // exitValue throws while the process is still running, and in that case
                        // the process is destroyed rather than left running.
                        process.exitValue();
                    } catch (IllegalThreadStateException e) {
                        process.destroy();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while starting the process or parsing its output drops a partial
                // result.
                result = null;
            }
        }
        PingCallback pingCallback = (PingCallback) listener;
        // A result of any other CommandResult type is ignored.
        if ((result != null) && ((result instanceof PingResult))) {
            pingCallback.owner.pingResults.add((PingResult) result);
            HealthChecker.onTaskFinished(pingCallback.owner);
        }
    }

}
