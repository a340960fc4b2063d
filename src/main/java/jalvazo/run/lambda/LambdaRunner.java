package jalvazo.run.lambda;

import jalvazo.run.RunningType;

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
}
