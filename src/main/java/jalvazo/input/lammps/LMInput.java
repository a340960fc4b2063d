package jalvazo.input.lammps;

import jalvazo.input.lammps.data.LMData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The commands of a LAMMPS input file. Comments and blank lines are dropped, a line ending with &
 * goes on in the next one.
 */
public class LMInput {

    private File file;

    private List<LMCommand> commands;

    private List<Consumer<LMInput>> onCommandsRefreshed;

    public LMInput(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;
        this.commands = new ArrayList<>();
        this.onCommandsRefreshed = new ArrayList<>();
        this.readCommands();
    }

    private LMInput(LMInput input) {
        this.file = input.file;
        this.commands = new ArrayList<>(input.commands);
        this.onCommandsRefreshed = new ArrayList<>();
    }

    public File getFile() {
        return this.file;
    }

    private void readCommands() {
        this.commands.clear();

        List<String> lines = null;
        try {
            lines = Files.readAllLines(this.file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            String stripped = line.stripTrailing();
            if (stripped.endsWith("&")) {
                text.append(stripped, 0, stripped.length() - 1).append(" ");
                continue;
            }

            text.append(line);
            LMCommand command = new LMCommand(text.toString());
            text.setLength(0);
            if (!command.getKey().isEmpty()) {
                this.commands.add(command);
            }
        }
    }

    /**
     * Reads the file again and tells the listeners.
     */
    public void reload() {
        this.readCommands();
        for (Consumer<LMInput> consumer : this.onCommandsRefreshed) {
            consumer.accept(this);
        }
    }

    public void addOnCommandsRefreshed(Consumer<LMInput> consumer) {
        if (consumer != null) {
            this.onCommandsRefreshed.add(consumer);
        }
    }

    public int numCommands() {
        return this.commands.size();
    }

    public LMCommand getCommand(int index) {
        return index >= 0 && index < this.commands.size() ? this.commands.get(index) : null;
    }

    public LMCommand getCommand(String key) {
        return this.getCommand(this.indexOfCommand(key));
    }

    public int indexOfCommand(String key) {
        for (int i = 0; i < this.commands.size(); i++) {
            if (this.commands.get(i).getKey().equals(key)) {
                return i;
            }
        }

        return -1;
    }

    public int[] indexesOfCommand(String key) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < this.commands.size(); i++) {
            if (this.commands.get(i).getKey().equals(key)) {
                indexes.add(i);
            }
        }

        return indexes.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Adds the command before the first run or minimize, else at the end.
     */
    public void addCommand(String line) {
        int index = this.commands.size();
        for (int i = 0; i < this.commands.size(); i++) {
            String key = this.commands.get(i).getKey();
            if ("run".equals(key) || "minimize".equals(key)) {
                index = i;
                break;
            }
        }

        this.addCommand(index, line);
    }

    public void addCommand(int index, String line) {
        if (line != null) {
            this.addCommand(index, new LMCommand(line));
        }
    }

    public void addCommand(int index, LMCommand command) {
        if (command != null && index >= 0 && index <= this.commands.size()) {
            this.commands.add(index, command);
        }
    }

    public void removeCommand(int index) {
        if (index >= 0 && index < this.commands.size()) {
            this.commands.remove(index);
        }
    }

    public void removeAllCommands(String key) {
        this.commands.removeIf(command -> command.getKey().equals(key));
    }

    /**
     * A copy with its own list of commands and no listeners.
     */
    public LMInput copy() {
        return new LMInput(this);
    }

    /**
     * The data file that read_data names, next to the input file; null without one.
     */
    public LMData getData() {
        LMCommand command = this.getCommand("read_data");
        String name = command == null ? null : command.getValue();
        if (name == null || name.isEmpty()) {
            return null;
        }

        File dataFile = new File(name);
        if (!dataFile.isAbsolute()) {
            dataFile = new File(this.file.getAbsoluteFile().getParentFile(), name);
        }

        return dataFile.isFile() ? new LMData(dataFile) : null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (LMCommand command : this.commands) {
            builder.append(command.toString()).append(System.lineSeparator());
        }

        return builder.toString();
    }
}
