/*
 * Writes the fields of one server's SSHData, the same object SSHServer reads when it opens each
 * session, so changes apply from the next call. Host, user, key file and work folder are trimmed,
 * while the password is kept as given. Setters for queue values create a missing queue on first
 * use, and copyJobQueue, removeJobQueue and alignJobQueues add, drop and reorder whole queues in
 * the insertion-ordered map.
 */
package jalvazo.com.ssh;

import jalvazo.com.ssh.job.SSHJobType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes the values of one server.
 */
public class SSHServerEditor {

    private SSHServer server;

    private SSHData data;

    protected SSHServerEditor(SSHServer server) {
        if (server == null) {
            throw new IllegalArgumentException("server is null.");
        }

        this.server = server;
        // The editor keeps the server's data object itself, so every setter changes what the
        // server reads.
        this.data = server.getData();
    }

    public SSHServer getServer() {
        return this.server;
    }

    public void setHost(String host) {
        this.data.host = host == null ? null : host.trim();
    }

    public void setPort(int port) {
        this.data.port = port;
    }

    public void setUser(String user) {
        this.data.user = user == null ? null : user.trim();
    }

    public void setPassword(String password) {
        // The password is stored untrimmed, so spaces in it are kept.
        this.data.password = password;
    }

    public void setKeyFile(String keyFile) {
        this.data.keyFile = keyFile == null ? null : keyFile.trim();
    }

    public void setWorkDir(String workDir) {
        this.data.workDir = workDir == null ? null : workDir.trim();
    }

    public void setJobType(SSHJobType jobType) {
        this.data.jobType = jobType;
    }

    private SSHData.JobQueue getJobQueue(String queueName) {
        if (queueName == null || queueName.isEmpty()) {
            return null;
        }

        // A setter with a new name adds an empty queue at the end of the order; null or "" names
        // are ignored by all queue setters.
        return this.data.jobQueues.computeIfAbsent(queueName, name -> new SSHData.JobQueue());
    }

    public void setJobCommand(String queueName, String command) {
        SSHData.JobQueue queue = this.getJobQueue(queueName);
        if (queue != null) {
            queue.command = command;
        }
    }

    public void setJobScript(String queueName, String script) {
        SSHData.JobQueue queue = this.getJobQueue(queueName);
        if (queue != null) {
            queue.script = script;
        }
    }

    public void setUsingGPU(String queueName, boolean usingGPU) {
        SSHData.JobQueue queue = this.getJobQueue(queueName);
        if (queue != null) {
            queue.usingGPU = usingGPU;
        }
    }

    public void setGpuDevices(String queueName, int[] gpuDevices) {
        SSHData.JobQueue queue = this.getJobQueue(queueName);
        if (queue != null) {
            // Cloned so later changes the caller makes to its array do not reach the stored queue.
            queue.gpuDevices = gpuDevices == null ? null : gpuDevices.clone();
        }
    }

    /**
     * A new queue with the settings of the reference queue.
     */
    public void copyJobQueue(String refQueueName, String queueName) {
        SSHData.JobQueue refQueue = refQueueName == null ? null : this.data.jobQueues.get(refQueueName);
        if (refQueue == null || queueName == null || queueName.isEmpty()) {
            return;
        }

        // An existing queue with queueName is replaced by the copy and keeps its place in the
        // order; a new name goes last.
        this.data.jobQueues.put(queueName, refQueue.copy());
    }

    public void removeJobQueue(String queueName) {
        if (queueName != null) {
            this.data.jobQueues.remove(queueName);
        }
    }

    /**
     * The named queues stay, in that order; the others go.
     */
    public void alignJobQueues(String[] queueNames) {
        // Example: queues a, b, c with names {"c", "x", "a"} leave c then a; "x" is skipped as
        // unknown and b is dropped, while a null array removes every queue.
        Map<String, SSHData.JobQueue> jobQueues = new LinkedHashMap<>();
        if (queueNames != null) {
            for (String queueName : queueNames) {
                SSHData.JobQueue queue = queueName == null ? null : this.data.jobQueues.get(queueName);
                if (queue != null) {
                    jobQueues.put(queueName, queue);
                }
            }
        }

        // The new order is built apart and copied back, so the data keeps the same map object and
        // the same JobQueue objects.
        this.data.jobQueues.clear();
        this.data.jobQueues.putAll(jobQueues);
    }
}
