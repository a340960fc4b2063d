/*
 * Holds the connection values and per-queue job settings of one SSH server. Fields are protected
 * so SSHServerEditor, in the same package, writes them directly, while other code reads through
 * the getters. Queues live in a LinkedHashMap keyed by name, so their order is insertion order or
 * the order alignJobQueues sets. Queue getters return null or false for a null or unknown name,
 * and GPU device arrays are cloned on the way in and out.
 */
package jalvazo.com.ssh;

import jalvazo.com.ssh.job.SSHJobType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of one SSH server: the host, the login, the work folder, the job type and the job
 * queues. Changed through SSHServerEditor.
 */
public class SSHData {

    /**
     * One queue's command, script and GPU use; copy gives a new queue with its own GPU array, so
     * editing the copy leaves the original unchanged.
     */
    protected static class JobQueue {

        protected String command = null;

        protected String script = null;

        protected boolean usingGPU = false;

        protected int[] gpuDevices = null;

        protected JobQueue copy() {
            JobQueue queue = new JobQueue();
            queue.command = this.command;
            queue.script = this.script;
            queue.usingGPU = this.usingGPU;
            queue.gpuDevices = this.gpuDevices == null ? null : this.gpuDevices.clone();
            return queue;
        }
    }

    protected String name;

    protected String host;

    protected int port;

    protected String user;

    protected String password;

    protected String keyFile;

    protected String workDir;

    protected SSHJobType jobType;

    /**
     * The map order is the order getJobQueueNames reports.
     */
    protected Map<String, JobQueue> jobQueues;

    protected SSHData(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null.");
        }

        this.name = name;
        this.host = null;
        // Port 22 is the standard SSH port; a new server starts with the Raw job type and no
        // queues.
        this.port = 22;
        this.user = null;
        this.password = null;
        this.keyFile = null;
        this.workDir = null;
        this.jobType = SSHJobType.Raw;
        this.jobQueues = new LinkedHashMap<>();
    }

    public String getName() {
        return this.name;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    public String getKeyFile() {
        return this.keyFile;
    }

    /**
     * The work folder, ending with "/"; null when unset.
     */
    public String getWorkDir() {
        // Example: " /work/run " gives "/work/run/", and a blank value counts as unset.
        String workDir = this.workDir == null ? null : this.workDir.trim();
        if (workDir == null || workDir.isEmpty()) {
            return null;
        }

        return workDir.endsWith("/") ? workDir : workDir + "/";
    }

    public SSHJobType getJobType() {
        return this.jobType;
    }

    public String[] getJobQueueNames() {
        // The array follows the map's order.
        return this.jobQueues.keySet().toArray(new String[this.jobQueues.size()]);
    }

    public boolean hasJobQueue(String queueName) {
        return queueName != null && this.jobQueues.containsKey(queueName);
    }

    public String getJobCommand(String queueName) {
        JobQueue queue = queueName == null ? null : this.jobQueues.get(queueName);
        return queue == null ? null : queue.command;
    }

    public String getJobScript(String queueName) {
        JobQueue queue = queueName == null ? null : this.jobQueues.get(queueName);
        return queue == null ? null : queue.script;
    }

    public boolean isUsingGPU(String queueName) {
        JobQueue queue = queueName == null ? null : this.jobQueues.get(queueName);
        return queue != null && queue.usingGPU;
    }

    public int[] getGpuDevices(String queueName) {
        JobQueue queue = queueName == null ? null : this.jobQueues.get(queueName);
        // The clone keeps callers from changing the stored devices.
        return queue == null || queue.gpuDevices == null ? null : queue.gpuDevices.clone();
    }
}
