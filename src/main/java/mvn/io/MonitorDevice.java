/*
 * Writes bytes to standard output as a write-only device, and any read raises DeviceException.
 */
package mvn.io;

import mvn.Device;
import mvn.core.DeviceException;

/**
 * Implementa um dispositivo monitor.
 */
public final class MonitorDevice implements Device {

    /**
     * @see mvn.Device#read()
     */
    public final mvn.Byte read() throws DeviceException {
        throw new DeviceException("Nao se pode ler do monitor.");
    }

    /**
     * @see mvn.Device#write(mvn.Byte)
     */
    public final void write(mvn.Byte toWrite) {
        // The cast keeps the low 8 bits, and the flush makes each byte appear at once.
        byte data = (byte) toWrite.toInt();
        System.out.write(data);
        System.out.flush();
    }
}
