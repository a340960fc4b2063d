package jalvazo.com.ssh.job;

/**
 * How jobs are started on a server: directly, or through a batch scheduler.
 */
public enum SSHJobType {

    Raw("./${FILENAME}", null),
    PBS("qsub ${FILENAME}", "#PBS -q "),
    SLURM("sbatch ${FILENAME}", "#SBATCH -p "),
    PJM("pjsub ${FILENAME}", "#PJM -L rscgrp=");

    private String command;

    private String queueLine;

    private SSHJobType(String command, String queueLine) {
        this.command = command;
        this.queueLine = queueLine;
    }

    /**
     * The default submit command.
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * The default job script of a queue.
     */
    public String getScript(String queueName) {
        StringBuilder builder = new StringBuilder("#!/bin/bash\n");
        if (this.queueLine != null) {
            builder.append(this.queueLine).append(queueName == null ? "" : queueName).append("\n");
        }

        builder.append("\n");
        if (this == Raw) {
            builder.append("${COMMAND} > ${OUTPUT} 2> ${ERROR}\n");
        } else {
            builder.append("mpirun ${COMMAND} > ${OUTPUT} 2> ${ERROR}\n");
        }

        return builder.toString();
    }
}
