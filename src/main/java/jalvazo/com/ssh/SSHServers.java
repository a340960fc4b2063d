/*
 * Keeps the user's servers as one in-memory list, read lazily from the .properties files of the
 * ssh folder under the home folder and written back by saveServers. Every public method is
 * synchronized on the class and reaches the list through getServers, so the list is loaded before
 * any read or change. Adding, renaming and removing change memory at once. Renaming and removing
 * also delete the old file at once, while new or changed data reaches disk only at the next save.
 */
package jalvazo.com.ssh;

import jalvazo.com.env.Environments;
import jalvazo.com.ssh.job.SSHJobType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The SSH servers of the user, kept in the home folder (ssh/<name>.properties), read on first use.
 */
public final class SSHServers {

    private static final String DIRECTORY_NAME = "ssh";

    private static final String FILE_SUFFIX = ".properties";

    private static final String QUEUE_PREFIX = "queue.";

    /**
     * Null until the first getServers call loads it; callers only ever receive copies, so every
     * change to the list goes through the methods of this class.
     */
    private static List<SSHServer> servers = null;

    private SSHServers() {
    }

    public static synchronized List<SSHServer> getServers() {
        if (servers == null) {
            servers = loadServers();
        }

        return new ArrayList<>(servers);
    }

    public static synchronized SSHServer getServer(String name) {
        for (SSHServer server : getServers()) {
            if (server.getName().equals(name)) {
                return server;
            }
        }

        return null;
    }

    /**
     * A new server; null when the name is empty, taken, or holds a path separator.
     */
    public static synchronized SSHServer addServer(String name) {
        name = name == null ? null : name.trim();
        if (!isAcceptableName(name)) {
            return null;
        }

        SSHServer server = new SSHServer(name);
        // Makes sure the list is loaded before servers is used directly below; the copy that
        // getServers returns is thrown away.
        getServers();
        servers.add(server);
        return server;
    }

    public static synchronized boolean isAcceptableName(String name) {
        // A name with a leading dot, a slash or a backslash is refused, as is any name already in
        // use, including the server's own current name when renaming.
        if (name == null || name.isEmpty() || name.startsWith(".")) {
            return false;
        }

        return !name.contains("/") && !name.contains("\\") && getServer(name) == null;
    }

    /**
     * Gives the server a new name; its old file is deleted. False when the name is not acceptable.
     */
    public static synchronized boolean renameServer(SSHServer server, String name) {
        name = name == null ? null : name.trim();
        if (server == null || !isAcceptableName(name)) {
            return false;
        }

        // Only the old file goes now; the file under the new name is written by the next
        // saveServers.
        getFile(server.getName()).delete();
        server.getData().name = name;
        return true;
    }

    /**
     * Removes the server and deletes its file.
     */
    public static synchronized void removeServer(String name) {
        getServers();
        // The file is deleted only when a server of that name was listed.
        if (servers.removeIf(server -> server.getName().equals(name))) {
            getFile(name).delete();
        }
    }

    public static synchronized void saveServers() {
        File directory = new File(Environments.getHomeDirectory(), DIRECTORY_NAME);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            System.out.println("[SSHServers] cannot create " + directory.getPath());
            return;
        }

        for (SSHServer server : getServers()) {
            // Each server's file is rewritten whole; a failure is printed and the remaining
            // servers are still written.
            try (OutputStream stream = new FileOutputStream(getFile(server.getName()))) {
                toProperties(server.getData()).store(stream, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every server file of the home folder, in the order of their names.
     */
    protected static List<SSHServer> loadServers() {
        List<SSHServer> list = new ArrayList<>();
        // A missing or unreadable folder gives an empty list.
        File[] files = new File(Environments.getHomeDirectory(), DIRECTORY_NAME).listFiles();
        if (files == null) {
            return list;
        }

        // The files share one folder, so sorting by path sorts them by name.
        Arrays.sort(files);
        for (File file : files) {
            String fileName = file.getName();
            if (!file.isFile() || !fileName.endsWith(FILE_SUFFIX)) {
                continue;
            }

            Properties prop = new Properties();
            try (InputStream stream = new FileInputStream(file)) {
                prop.load(stream);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            // The name is the file name without its suffix: lab.properties gives lab.
            SSHServer server = new SSHServer(fileName.substring(0, fileName.length() - FILE_SUFFIX.length()));
            try {
                // A port, job type or GPU device that does not parse stops the filling there, yet
                // the server is still listed with the values set before that point.
                fromProperties(prop, server.getEditor());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            list.add(server);
        }

        return list;
    }

    private static File getFile(String name) {
        return new File(new File(Environments.getHomeDirectory(), DIRECTORY_NAME), name + FILE_SUFFIX);
    }

    private static Properties toProperties(SSHData data) {
        Properties prop = new Properties();
        setProperty(prop, "host", data.getHost());
        setProperty(prop, "port", Integer.toString(data.getPort()));
        setProperty(prop, "user", data.getUser());
        setProperty(prop, "password", data.getPassword());
        setProperty(prop, "key_file", data.getKeyFile());
        setProperty(prop, "work_dir", data.workDir);
        // Stored as the enum name, e.g. SLURM, which valueOf reads back on load.
        setProperty(prop, "job_type", data.getJobType() == null ? null : data.getJobType().name());

        String[] queueNames = data.getJobQueueNames();
        for (int i = 0; i < queueNames.length; i++) {
            // Queues are numbered from 0 as queue.0.name, queue.0.command and so on, in the order
            // getJobQueueNames gives.
            String key = QUEUE_PREFIX + i + ".";
            setProperty(prop, key + "name", queueNames[i]);
            setProperty(prop, key + "command", data.getJobCommand(queueNames[i]));
            setProperty(prop, key + "script", data.getJobScript(queueNames[i]));
            setProperty(prop, key + "gpu", Boolean.toString(data.isUsingGPU(queueNames[i])));

            int[] devices = data.getGpuDevices(queueNames[i]);
            if (devices != null) {
                StringBuilder builder = new StringBuilder();
                for (int device : devices) {
                    // Joins with commas: devices {0, 1} become 0,1.
                    builder.append(builder.length() > 0 ? "," : "").append(device);
                }
                setProperty(prop, key + "devices", builder.toString());
            }
        }

        return prop;
    }

    private static void setProperty(Properties prop, String key, String value) {
        // Null values are left out, since Properties cannot hold them; such keys read back as null
        // when loading.
        if (value != null) {
            prop.setProperty(key, value);
        }
    }

    private static void fromProperties(Properties prop, SSHServerEditor editor) {
        editor.setHost(prop.getProperty("host"));
        editor.setUser(prop.getProperty("user"));
        editor.setPassword(prop.getProperty("password"));
        editor.setKeyFile(prop.getProperty("key_file"));
        editor.setWorkDir(prop.getProperty("work_dir"));
        // A missing port gives 22 and a missing job type gives Raw; trim tolerates spaces around
        // the values.
        editor.setPort(Integer.parseInt(prop.getProperty("port", "22").trim()));
        editor.setJobType(SSHJobType.valueOf(prop.getProperty("job_type", "Raw").trim()));

        // Reading stops at the first missing index: with no queue.1.name, a queue.2 entry is
        // ignored.
        for (int i = 0; prop.getProperty(QUEUE_PREFIX + i + ".name") != null; i++) {
            String key = QUEUE_PREFIX + i + ".";
            String queueName = prop.getProperty(key + "name");
            editor.setJobCommand(queueName, prop.getProperty(key + "command"));
            editor.setJobScript(queueName, prop.getProperty(key + "script"));
            // A missing gpu key reads as false.
            editor.setUsingGPU(queueName, Boolean.parseBoolean(prop.getProperty(key + "gpu")));

            String devices = prop.getProperty(key + "devices");
            // A blank list leaves the devices unset; "0, 1" parses to {0, 1}.
            if (devices != null && !devices.isBlank()) {
                String[] values = devices.split(",");
                int[] gpuDevices = new int[values.length];
                for (int j = 0; j < values.length; j++) {
                    gpuDevices[j] = Integer.parseInt(values[j].trim());
                }
                editor.setGpuDevices(queueName, gpuDevices);
            }
        }
    }
}
