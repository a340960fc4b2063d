package jalvazo.com.jupyter;

/**
 * Where a Jupyter tab runs: a server on this machine, or the Matlantis site.
 */
public enum JupyterMode {
    LOCAL, MATLANTIS;
}
