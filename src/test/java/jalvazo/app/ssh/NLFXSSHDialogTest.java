/*
 * Tests the Job tab of NLFXSSHDialog on servers added to SSHServers and removed again in finally.
 * createDialog gives the server a job type and a "short" queue with that type's default command
 * and script, shows the dialog and selects the server. The first test walks adding a queue as a
 * copy, then renaming and deleting queues, and checks the queue combo, script and GPU table after
 * each updateTabs. The second types commands and scripts and checks the colour of the field and
 * tab, the trimmed stored values, a recolour after a job type change and GPU table edits. All
 * dialog work runs on the FX thread through the local onFX.
 */
package jalvazo.app.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServerEditor;
import jalvazo.com.ssh.SSHServers;
import jalvazo.com.ssh.job.SSHJobType;
import jalvazo.test.FXTestSupport;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javafx.css.Styleable;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/**
 * The Job tab in the real dialog, for a server of the registry. The queue buttons end in modal
 * dialogs, so the queue job is driven below them: the name dialogs' results (unshown) and the
 * editor calls that SSHTabJob makes with them.
 */
class NLFXSSHDialogTest {

    /**
     * Style for a field that is empty, and for the Job tab while a field is in that state.
     */
    private static final String RED = "-fx-base: red";

    /**
     * Style for a field whose text is not empty but does not pass the checks.
     */
    private static final String YELLOW = "-fx-base: derive(yellow, -20.0%)";

    /**
     * Must run on the FX thread; the caller removes the server by the same name afterwards.
     */
    private static NLFXSSHDialog createDialog(String name, SSHJobType jobType) throws Exception {
        SSHServer server = SSHServers.addServer(name);
        server.getEditor().setJobType(jobType);
        server.getEditor().setJobCommand("short", jobType.getCommand());
        server.getEditor().setJobScript("short", jobType.getScript("short"));
        NLFXSSHDialog dialog = new NLFXSSHDialog();
        dialog.show();
        dialog.configCombo.setValue(name);
        return dialog;
    }

    /**
     * Runs on the FX thread and hands a failed assertion back to the test (onFX passes on only
     * exceptions).
     */
    private static <T> T onFX(Callable<T> callable) throws Exception {
        return FXTestSupport.onFX(() -> {
            try {
                return callable.call();
            } catch (AssertionError e) {
                // The AssertionError is kept as the cause, so its message reaches the test.
                throw new Exception(e);
            }
        });
    }

    /**
     * Maps null and empty styles alike to null, so expected values can use null for no style.
     */
    private static String styleOf(Styleable styleable) {
        String style = styleable.getStyle();
        return style == null || style.isEmpty() ? null : style;
    }

    @Test
    void queuesAddWithDefaultAddAsCopyRenameAndDelete() throws Exception {
        onFX(() -> {
            NLFXSSHDialog dialog = createDialog("queue-test", SSHJobType.PBS);
            try {
                SSHServerEditor editor = dialog.getSSHServer().getEditor();
                SSHData data = dialog.getSSHServer().getData();

                // The acceptable-name check refuses any existing queue, and the reference names
                // come from the server's queues.
                NLFXNewNameDialog newNameDialog = new NLFXNewNameDialog("job queue", "queue");
                newNameDialog.setAcceptableName((name) -> !data.hasJobQueue(name));
                newNameDialog.setRefNames(data.getJobQueueNames());
                newNameDialog.nameField.setText("short");
                // "short" already exists, so the OK button is disabled.
                assertTrue(newNameDialog.getDialogPane().lookupButton(ButtonType.OK).isDisable());
                newNameDialog.nameField.setText("long");
                assertEquals("long", newNameDialog.getResultConverter().call(ButtonType.OK));
                // With the reference box checked, the result string carries both the new name and
                // the reference, and the extract methods take them apart.
                newNameDialog.refCheck.setSelected(true);
                String rawName = newNameDialog.getResultConverter().call(ButtonType.OK);
                assertEquals("long", NLFXNewNameDialog.extractName(rawName));
                assertEquals("short", NLFXNewNameDialog.extractRefName(rawName));
                // Device 1 is set on short only around the copy, so the copied queue shows 1 only
                // if copyJobQueue took the value over at copy time.
                editor.setGpuDevices("short", new int[] { 1 });
                editor.copyJobQueue("short", "long");
                editor.setGpuDevices("short", null);
                dialog.updateTabs();
                assertEquals(Arrays.asList("short", "long"), dialog.queueCombo.getItems());
                dialog.queueCombo.setValue("long");
                // The new queue has short's PBS default script.
                assertEquals(SSHJobType.PBS.getScript("short").trim(), dialog.scriptArea.getText().trim());
                assertEquals("1", dialog.gpuTable.getItems().get(0).getDevice());

                NLFXEditNameDialog editNameDialog = new NLFXEditNameDialog("job queue", "queue");
                editNameDialog.setRefNames(data.getJobQueueNames());
                // Renaming index 1 to "short", a name already taken, and then to "gpu" leaves the
                // entry as gpu with long as its reference. moveName(1, -1) moves it to the top.
                editNameDialog.addName("short");
                editNameDialog.addName("long");
                editNameDialog.renameName(1, "short");
                editNameDialog.renameName(1, "gpu");
                editNameDialog.moveName(1, -1);
                String[] rawNames = editNameDialog.getResultConverter().call(ButtonType.OK);
                assertEquals("gpu", NLFXNewNameDialog.extractName(rawNames[0]));
                assertEquals("long", NLFXNewNameDialog.extractRefName(rawNames[0]));
                assertEquals("short", rawNames[1]);
                // These are the editor calls that follow from that result: long is copied into
                // gpu, the queues are put in result order and short is removed, which leaves only
                // gpu.
                editor.copyJobQueue("long", "gpu");
                editor.alignJobQueues(new String[] { "gpu", "short" });
                editor.removeJobQueue("short");
                dialog.updateTabs();
                assertEquals(Arrays.asList("gpu"), dialog.queueCombo.getItems());
                // gpu keeps device 1, which came to long from short.
                assertArrayEquals(new int[] { 1 }, data.getGpuDevices("gpu"));
                assertEquals("1", dialog.gpuTable.getItems().get(0).getDevice());
            } finally {
                dialog.close();
                SSHServers.removeServer("queue-test");
            }
            return null;
        });
    }

    @Test
    void commandAndScriptColoursAndQueueValuesStored() throws Exception {
        // Only the dialog is built on the FX thread here; data is read from the test thread.
        NLFXSSHDialog dialog = onFX(() -> createDialog("colour-test", SSHJobType.PBS));
        SSHData data = dialog.getSSHServer().getData();
        try {
            onFX(() -> {
                // An empty command is red on both the field and the tab. Without ${FILENAME}, or
                // with sbatch under PBS, the field turns yellow but the tab stays unstyled. A qsub
                // command with ${FILENAME} passes and is stored without its trailing space.
                String[][] commands = { { "", RED }, { "qsub job.sh", YELLOW }, { "sbatch ${FILENAME}", YELLOW },
                        { "qsub ${FILENAME} ", null } };
                for (String[] command : commands) {
                    dialog.postField.setText(command[0]);
                    assertEquals(command[1], styleOf(dialog.postField), command[0]);
                    assertEquals(command[1] == RED ? RED : null, styleOf(dialog.jobTab), command[0]);
                }
                assertEquals("qsub ${FILENAME}", data.getJobCommand("short"));

                // Each yellow script lacks one part: the #! line, ${COMMAND}, the > ${OUTPUT}
                // redirect or the 2> ${ERROR} redirect. The last script has all of them with extra
                // spaces and indentation and passes; it is stored without its final newline.
                String[][] scripts = { { "", RED }, { "echo ${COMMAND} > ${OUTPUT} 2> ${ERROR}", YELLOW },
                        { "#!/bin/bash\necho ${COMMAND} > ${OUTPUT} 2> ${ERROR}", YELLOW },
                        { "#!/bin/bash\nmpirun a.out > ${OUTPUT} 2> ${ERROR}", YELLOW },
                        { "#!/bin/bash\n${COMMAND} 2> ${ERROR}", YELLOW },
                        { "#!/bin/bash\n${COMMAND} > ${OUTPUT}", YELLOW },
                        { "#! /bin/sh\n  ${COMMAND} > ${OUTPUT} 2> ${ERROR}\n", null } };
                for (String[] script : scripts) {
                    dialog.scriptArea.setText(script[0]);
                    assertEquals(script[1], styleOf(dialog.scriptArea), script[0]);
                }
                assertEquals("#! /bin/sh\n  ${COMMAND} > ${OUTPUT} 2> ${ERROR}", data.getJobScript("short"));

                // The job type is chosen on the Host tab, and the command is checked against it.
                dialog.jobTypeCombo.setValue(SSHJobType.SLURM);
                // The job type set on the Host tab's combo is stored at once, and the qsub command
                // then turns yellow under SLURM.
                assertEquals(SSHJobType.SLURM, data.getJobType());
                assertEquals(YELLOW, styleOf(dialog.postField));

                dialog.gpuToggle.setSelected(true);
                assertTrue(data.isUsingGPU("short"));
                // Each gpuButton press adds a row, and the rows get devices 0, 1 and 2.
                for (int device = 0; device < 3; device++) {
                    dialog.gpuButton.fire();
                    dialog.gpuTable.getItems().get(device).deviceProperty().set(Integer.toString(device));
                }
                // The first context menu item, with row 1 selected, removes that row and leaves
                // devices 0 and 2; the row now at index 1 shows index 1 again.
                dialog.gpuTable.getSelectionModel().clearAndSelect(1);
                dialog.gpuTable.getContextMenu().getItems().get(0).fire();
                assertEquals(1, dialog.gpuTable.getItems().get(1).indexProperty().get());
                return null;
            });

            // GPU table edits are written back after a short delay.
            for (int i = 0; i < 50 && !Arrays.equals(new int[] { 0, 2 }, data.getGpuDevices("short")); i++) {
                Thread.sleep(100);
            }
            assertArrayEquals(new int[] { 0, 2 }, data.getGpuDevices("short"));
        } finally {
            // Closing the dialog and removing the server run on the FX thread even when an
            // assertion failed.
            onFX(() -> {
                dialog.close();
                SSHServers.removeServer("colour-test");
                return null;
            });
        }
    }
}
