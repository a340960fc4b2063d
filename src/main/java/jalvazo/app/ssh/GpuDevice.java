/*
 * Row model for a table: observable index and device-text properties that cells can bind.
 * setDevice stores an int as decimal text, so 3 becomes "3".
 */
package jalvazo.app.ssh;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A row of the GPU table: the MPI index and the GPU device (as text).
 */
public class GpuDevice {

    private IntegerProperty index;

    private StringProperty device;

    public GpuDevice(int index) {
        this.index = new SimpleIntegerProperty(index);
        // Empty until a device is set, so getDevice gives "" and not null for an unassigned row.
        this.device = new SimpleStringProperty("");
    }

    public IntegerProperty indexProperty() {
        return this.index;
    }

    public StringProperty deviceProperty() {
        return this.device;
    }

    public void setIndex(int index) {
        this.index.set(index);
    }

    public void setDevice(int device) {
        this.device.set(Integer.toString(device));
    }

    public String getDevice() {
        return this.device.get();
    }
}
