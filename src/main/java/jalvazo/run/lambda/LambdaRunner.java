package jalvazo.run.lambda;

import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.job.SSHJobUnit;
import jalvazo.run.RunningType;

import java.io.File;

/**
 * Builds the job of a project and hands it to the Lambda service or to an SSH server queue.
 */
public abstract class LambdaRunner<P> {

    protected P project;

    protected RunningType runningType;

    protected String queueName;

    protected LambdaRunner(P project, RunningType runningType, String queueName) {
        if (project == null) {
            throw new IllegalArgumentException("project is null.");
        }

        this.project = project;
        this.runningType = runningType == null ? RunningType.LAMBDA : runningType;
        this.queueName = queueName;
    }

    protected abstract boolean editLambdaJob(LambdaJob lambdaJob);

    /**
     * Builds the job and runs it: on the Lambda service, or on the queue of the server (SSH). The
     * output files come back into the project folder. False when the job can't be built or run.
     */
    public boolean run(File projectDirectory, SSHServer sshServer) throws SSHException {
        if (projectDirectory == null) {
            return false;
        }

        LambdaJob lambdaJob = new LambdaJob(this.queueName);
        if (!this.editLambdaJob(lambdaJob)) {
            System.out.println("[LambdaRunner] the job can't be built.");
            return false;
        }

        if (this.runningType == RunningType.SSH) {
            if (sshServer == null) {
                return false;
            }

            return new SSHJobUnit(sshServer, this.queueName).runJob(lambdaJob, projectDirectory);
        }

        return new LambdaServiceClient().runJob(lambdaJob, projectDirectory);
    }
}
