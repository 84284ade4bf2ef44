/*
 * Restarts a Windows service by running the sc tool through cmd.exe and polling the service state.
 * restartServiceWindows issues a stop, polls until the service no longer reports RUNNING, then
 * issues a start and polls until it does. Each phase throws an IOException if its condition is not
 * reached. All commands go through exec, which gathers the lines the command writes to standard
 * output.
 */
package se.torrolia.sco.adapter.itab.servicecommands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceRestarter {

    private static final Logger log = LoggerFactory.getLogger(ServiceRestarter.class);

    private static final String CMD_EXE = "cmd.exe";

    private String serviceName = "";

    /**
     * Each phase checks once per second for at most 10 tries, so it gives up after about 10
     * seconds; the sleep comes before each check, so even a service that stops at once is first
     * checked after one second.
     */
    public void restartServiceWindows() throws IOException, InterruptedException {

        log.info("Will attempt to stop service " + serviceName);
        stopServiceWindows();

        boolean stopped = false;
        log.debug("sleep to allow windows to stop service");
        long stopMillis = 1000L;
        int nrTrials = 10;
        for (int trial = 0; trial < nrTrials; trial++) {
            log.info("Will sleep " + stopMillis + " ms #" + (trial + 1));
            Thread.sleep(stopMillis);
            if (!isServiceRunningWindows()) {
                stopped = true;
                break;
            }
        }
        if (!stopped) {
            throw new IOException("Failed to stop service " + serviceName);
        }

        log.info("Will attempt to start service " + serviceName);
        startServiceWindows();

        boolean started = false;
        log.debug("sleep to allow windows to stop service");
        long startMillis = 1000L;
        nrTrials = 10;
        for (int trial = 0; trial < nrTrials; trial++) {
            log.info("Will sleep " + stopMillis + " ms #" + (trial + 1));
            Thread.sleep(startMillis);
            if (isServiceRunningWindows()) {
                started = true;
                break;
            }
        }
        if (!started) {
            throw new IOException("Failed to start service " + serviceName);
        }
    }

    private boolean isServiceRunningWindows() throws IOException, InterruptedException {

        // Counts the lines of the service query that contain RUNNING; the output is that count
        String[] find = {CMD_EXE, "/c", "sc", "query", serviceName, "|", "find", "/C", "\"RUNNING\""};

        List<String> output = exec(find);
        boolean running = false;
        // The find /C output is a single count; only exactly "1" counts as running, so "0", "2",
        // any other text or no output is treated as stopped.
        if (output.size() == 1) {
            String s = output.get(0);
            if (s != null && s.equals("1")) {
                running = true;
            }
        }

        log.info("service is " + (running ? "started" : "stopped"));

        return running;
    }

    private void startServiceWindows() throws IOException, InterruptedException {
        // The output of sc start is not inspected here; success is judged only by the polling in
        // restartServiceWindows.
        String[] command = {CMD_EXE, "/c", "sc", "start", serviceName};
        exec(command);
    }

    private void stopServiceWindows() throws IOException, InterruptedException {
        String[] command = {CMD_EXE, "/c", "sc", "stop", serviceName};
        exec(command);
    }

    private List<String> exec(String[] args) throws IOException, InterruptedException {
        ArrayList<String> output = new ArrayList<>();

        if (args != null && args.length > 0) {
            // The pipe symbol in the argument array is handed to cmd.exe, which interprets it and
            // runs find on the sc output.
            Process process = Runtime.getRuntime().exec(args);

            try (InputStream is = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    InputStream es = process.getErrorStream();
                    OutputStream os = process.getOutputStream()) {

                String line;
                // Standard output is read to its end before waiting, so waitFor is called only
                // after the output has been consumed.
                while ((line = br.readLine()) != null) {
                    output.add(line);
                    log.debug(line);
                }
                process.waitFor();
            }
        } else {
            // Null or empty arguments run nothing and yield an empty list, which
            // isServiceRunningWindows reads as stopped.
            log.error("No command specified");
        }
        return output;
    }
}
