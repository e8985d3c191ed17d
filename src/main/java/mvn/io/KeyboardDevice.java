package mvn.io;

import mvn.Device;
import mvn.core.DeviceException;

/**
 * Implementa um dispositivo de teclado.
 */
public final class KeyboardDevice implements Device {

    /**
     * @see mvn.Device#write(mvn.Byte)
     * 
     * @throws DeviceException
     *             -- pois nao se pode escrever no teclado
     */
    public final void write(mvn.Byte toWrite) throws DeviceException {
        throw new DeviceException("Nao se pode escrever no teclado.");
    }

    /**
     * @see mvn.Device#read()
     */
    public final mvn.Byte read() throws DeviceException {
        try {
            // This blocks until input arrives, and end of input gives -1, which is passed to the
            // Byte unchanged.
            return new mvn.Byte(System.in.read());
        } catch (Exception e) {
            throw new DeviceException(e);
        }
    }
}
