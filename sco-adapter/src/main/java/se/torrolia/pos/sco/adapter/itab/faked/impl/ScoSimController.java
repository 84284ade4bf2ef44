/*
 * Manages one local copy of the device simulator on Windows, shared by all callers through a
 * lazily created single instance. startSimulator kills any running copy, empties the target
 * folder, copies the simulator files there from the jar or from the class path, launches the
 * program through cmd.exe and then waits a fixed delay. After that, sendCommand writes lines to
 * the process's input on a background thread, and getOutputReader hands its output to the caller
 * instead. Process checks and kills go through tasklist and taskkill by image name. They therefore
 * also catch copies of the simulator that this class did not start.
 */
package se.torrolia.pos.sco.adapter.itab.faked.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.torrolia.pos.sco.adapter.itab.domain.ItabModel;

/**
 * Copies, starts, sends commands to and stops the SCO simulator process.
 */
public class ScoSimController {
    private static final Logger log = LoggerFactory.getLogger(ScoSimController.class);

    /**
     * The same image name launches the simulator and is also matched against tasklist and taskkill
     * output.
     */
    private static final String SCO_SIM_EXECUTABLE = "sco-sim_32.exe";
    /**
     * This is a prefix inside the jar or class path. The copied files keep it, so the start folder
     * becomes the destination path, then this folder, then bin.
     */
    private static final String SIMULATOR_FOLDER = "sco-sim_v_5_0/";

    /**
     * Every start first empties this Windows path, so it must not hold anything else.
     */
    private static final String SIMULATOR_DESTINATION_DIRECTORY_PATH = "C:\\SCO-API";

    /**
     * Holds the cmd.exe launcher started by startSimulator and stays null before then.
     * shutdownSimulator never resets it.
     */
    private Process scoSimProcess;
    private static ScoSimController scoSimController;
    /**
     * While this is true, each command waits and reads the process output until the end of the
     * stream. getOutputReader switches it off for good.
     */
    private boolean autoClearOutput = true;

    /**
     * The 10000 ms default means startSimulator blocks about 10 s after launch.
     */
    private long delayInMillisAfterProcessStart = 10000;

    private ScoSimController() {
    }

    /**
     * Because the method is synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized ScoSimController getInstance() {
        if (scoSimController == null) {
            synchronized (ScoSimController.class) {
                scoSimController = new ScoSimController();
            }
        }
        return scoSimController;
    }

    public void setAutoClearOutput(boolean autoClearOutput) {
        this.autoClearOutput = autoClearOutput;
    }

    /**
     * A new reader is created on each call, all over the same stream. Because the error stream is
     * redirected, stderr is read here as well. This must be called after startSimulator.
     */
    public BufferedReader getOutputReader() {
        setAutoClearOutput(false);
        return new BufferedReader(new InputStreamReader(scoSimProcess.getInputStream()));
    }

    public void setDelayInMillisAfterProcessStart(long delayInMillisAfterProcessStart) {
        this.delayInMillisAfterProcessStart = delayInMillisAfterProcessStart;
    }

    public boolean isScoSimProcessRunning() throws IOException {
        return isProcessRunning(SCO_SIM_EXECUTABLE);
    }
    
    /**
     * The cast binds before the division, so 10000 is logged as about 10s and 250 as about 0s. An
     * interrupt ends the wait early and sets the interrupt flag again for the caller.
     */
    private void sleep(long millis, String message) {
        log.debug("Will sleep for " + millis + "ms (about " + ((int) millis / 1000) + "s) :: " + message);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error("Thread.sleep() threw an exception", e);
            Thread.currentThread().interrupt();
        }
        log.debug("Done sleeping.");
    }

    private File prepareDestinationDirectory() {
        File destinationDir = new File(SIMULATOR_DESTINATION_DIRECTORY_PATH);

        if (!destinationDir.exists()) {
            // Directory does not exist, create it
            log.debug("Will create destination directory '" + SIMULATOR_DESTINATION_DIRECTORY_PATH + "'");
            // The result of mkdirs is ignored, so a failure only shows up later, during the copy.
            destinationDir.mkdirs();
        } else {
            // Directory exists, remove existing files prior to copying new files
            log.debug("Will remove files from destination directory '" + SIMULATOR_DESTINATION_DIRECTORY_PATH + "'");
            // This counts the entries before deletion, not the ones actually deleted. File.delete
            // fails on a non-empty subfolder, so such a folder is left in place with a warning.
            int numberOfFiles = destinationDir.listFiles().length;
            for (File fileToRemove : destinationDir.listFiles()) {
                if (!fileToRemove.delete()) {
                    log.warn("Warning: failed to delete " + fileToRemove.getName());
                }
            }
            log.debug("Removed " + numberOfFiles + " files.");
        }

        return destinationDir;
    }
    
    /**
     * The 250 ms pause gives taskkill's effect time to show before the folder is cleaned and the
     * files are overwritten.
     */
    private void killSimulator() throws IOException {
        if (isScoSimProcessRunning()) {
            // Kill simulator to be able to run again
            log.debug("Process is already running, will attempt to kill it.");
            killScoSimProcess();
            // Wait a while for the process to be killed
            sleep(250, "after process kill");
        }
    }

    /**
     * The code source is a file when the class is loaded from a jar and a directory when it is
     * loaded from class folders.
     */
    private boolean isJarFile() throws URISyntaxException {
        URL jarUrl = getClass().getProtectionDomain().getCodeSource().getLocation();
        File jarFile = new File(jarUrl.toURI());
        return jarFile.isFile();
    }
    
    /**
     * Exceptions from killing the old process or preparing the folder escape as they are. Anything
     * later is wrapped in a single IOException.
     */
    public void startSimulator(ItabModel model) throws IOException {

        killSimulator();
        File destinationDir = prepareDestinationDirectory();

        try {
            if (isJarFile()) {
                copySimulatorFilesFromJar(destinationDir);
            } else {
                copySimulatorFilesFromPath(destinationDir);
            }

            File startDir = new File(SIMULATOR_DESTINATION_DIRECTORY_PATH + "/" 
                    + SIMULATOR_FOLDER + "/bin");

            // The process object is the cmd.exe shell. The model code, for example MF for
            // MOVEFLOW, goes to the simulator as its argument.
            ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/C", SCO_SIM_EXECUTABLE, model.getSimulatorName());
            processBuilder.redirectErrorStream(true);
            // The executable is named without a path, so the bin folder must be the working
            // directory.
            processBuilder.directory(startDir);

            scoSimProcess = processBuilder.start();
            sleep(delayInMillisAfterProcessStart, "allow process to start up properly");
        } catch (Exception e) {
            throw new IOException("Something went wrong!", e);
        }
    }

    private void copySimulatorFilesFromPath(File destinationDir) throws IOException {
        // The executable resource locates the simulator folder. Two steps up from the file, past
        // bin, gives the folder that is copied whole into the destination.
        URL resource = ScoSimController.class.getResource("/sco-sim_v_5_0/bin/" + ScoSimController.SCO_SIM_EXECUTABLE);
        File f;
        try {
            f = new File(resource.toURI());
        } catch (URISyntaxException e) {
            log.info("Uri Exception", e);
            // The raw URL path is used as a fallback. It may still hold URL escapes, such as %20
            // for a space.
            f = new File(resource.getPath());
        }
        File sourceDir = f.getParentFile().getParentFile();
        FileUtils.copyDirectoryToDirectory(sourceDir.getAbsoluteFile(), destinationDir.getAbsoluteFile());
    }

    private void copySimulatorFilesFromJar(File destinationDir) throws IOException {
        CodeSource src = getClass().getProtectionDomain().getCodeSource();
        if (src != null) {
            URL jar = src.getLocation();
            // Every jar entry is scanned. Only files under the simulator prefix are written out,
            // and directories are created as parents of those files.
            try (ZipInputStream zip = new ZipInputStream(jar.openStream())) {
                while(true) {
                    ZipEntry e = zip.getNextEntry();
                    if (e == null) {
                        break;
                    }
                    String name = e.getName();
                    if (name.startsWith(SIMULATOR_FOLDER ) && !e.isDirectory()) {
                        // Keep the simulator folder so the layout matches the start directory
                        File destFile = new File(destinationDir, name);
                        destFile.getParentFile().mkdirs();

                        // The bytes are read again through the class path, not from the zip
                        // stream, and copied 4096 bytes at a time.
                        InputStream is = getClass().getResourceAsStream("/" + name);
                        OutputStream os = new FileOutputStream(destFile);
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.close();
                        is.close();
                    }
                }
            }
        } else {
            throw new IOException("Could not find simulator files in JAR");
        }
    }

    /**
     * This kills by image name, so it also stops copies of the simulator that this instance did
     * not start.
     */
    public void shutdownSimulator() throws IOException {
        killScoSimProcess();
    }

    /**
     * The method returns at once. Each command runs on its own new thread, errors are only logged,
     * and the order of commands sent close together is not fixed.
     */
    public void sendCommand(final String command) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendCommandToSimulator(command);
                } catch (IOException e) {
                    log.error("Command sending error", e);
                }
            }
        });
        t.start();
    }

    /**
     * A null process throws here, on the worker thread. Outside this method, that exception only
     * surfaces as an uncaught exception on that thread.
     */
    private void sendCommandToSimulator(String cmd) throws IOException {
        if (scoSimProcess == null) {
            throw new IllegalStateException("Simulator not running.");
        }

        BufferedReader processOutput = new BufferedReader(new InputStreamReader(scoSimProcess.getInputStream()));
        BufferedWriter processInput = new BufferedWriter(new OutputStreamWriter(scoSimProcess.getOutputStream()));

        log.debug("Will send '" + cmd + "' to simulator");
        processInput.write(cmd);
        processInput.newLine();
        processInput.flush();
        if (autoClearOutput) {
            // need to read the input to clear it
            boolean read = true;
            String line;
            // The loop ends only when readLine returns null, which happens once the process closes
            // its output. Until then, the worker thread stays blocked.
            while (read) {
                line = processOutput.readLine();
                if (line == null) {
                    read = false;
                }
            }
        }
    }

    private void killScoSimProcess() throws IOException {
        if (isScoSimProcessRunning()) {
            killProcess(SCO_SIM_EXECUTABLE);
        }
    }

    /**
     * Each tasklist line is searched for the name as a substring. The streams are closed first,
     * and the finally block then waits for tasklist to exit.
     */
    private boolean isProcessRunning(String serviceName) throws IOException {
        Process p = Runtime.getRuntime().exec("tasklist");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                InputStream es = p.getErrorStream(); OutputStream os = p.getOutputStream()) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(serviceName)) {
                    return true;
                }
            }
            return false;
        } finally {
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                log.error("Process.waitFor() threw an exception", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    private void killProcess(String serviceName) throws IOException {
        // /F force-kills every process with this image name, not only the one this class started.
        // The call waits for it to finish.
        Process p = Runtime.getRuntime().exec("taskkill /F /IM " + serviceName);
        // The streams are closed only after waitFor returns. The exit status of taskkill is never
        // read.
        try (InputStream is = p.getInputStream(); InputStream es = p.getErrorStream();
                OutputStream os = p.getOutputStream()) {
            p.waitFor();
        } catch (InterruptedException e) {
            log.error("Process.waitFor() threw an exception", e);
            Thread.currentThread().interrupt();
        }
    }
}
