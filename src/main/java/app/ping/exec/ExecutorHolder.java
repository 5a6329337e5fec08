/*
 * Static shared pool of five fixed threads plus one holder instance, both created when the class
 * loads.
 */
package app.ping.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);

    public static ExecutorHolder instance = new ExecutorHolder();
}
