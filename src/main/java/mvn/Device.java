package mvn;

import mvn.core.DeviceException;

/**
 * A <code>Device</code> interface descreve o comportamento do componentes de
 * hardware.
 * 
 */
public interface Device {

    /**
     * Grava um byte no dispositivo.
     * 
     * @param data byte
     *        byte que sera gravado no dispositivo
     * @throws DeviceException
     *         caso ocorre algum problema na operacao de E/S
     */
    void write(Byte data) throws DeviceException;

    /**
     * Retorna um byte lido do dispositivo.
     * 
     * @return Byte
     *         byte do dispositivo
     * @throws DeviceException
     *         caso ocorre algum problema na operacao de E/S
     */
    Byte read() throws DeviceException;
}
