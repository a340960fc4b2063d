package jalvazo.com.ssh;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSH servers of the user, kept in the home folder (ssh/<name>.properties).
 */
public final class SSHServers {

    private static List<SSHServer> servers = null;

    private SSHServers() {
    }

    public static synchronized List<SSHServer> getServers() {
        if (servers == null) {
            servers = new ArrayList<>();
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

    public static synchronized SSHServer addServer(String name) {
        name = name == null ? null : name.trim();
        if (name == null || name.isEmpty() || getServer(name) != null) {
            return null;
        }

        SSHServer server = new SSHServer(name);
        getServers();
        servers.add(server);
        return server;
    }

    public static synchronized void removeServer(String name) {
        getServers();
        servers.removeIf(server -> server.getName().equals(name));
    }

    public static synchronized void saveServers() {
    }
}
