package mvn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import mvn.core.DeviceException;

/**
 * A classe Machine implementa a maquina mvnPCS.
 * 
 */
public final class Machine {

    /**
     * Unidade de controle.
     */
    private ControlUnit control = null;

    /**
     * Memoria.
     */
    private Memory memory = null;

    /**
     * Controlador de dispositivos.
     */
    private DeviceManager devices = null;

    /**
     * Metodo construtor do objeto do tipo <code>Machine</code>.
     */
    public Machine() {
        memory = new Memory();
        // The DeviceManager must exist before the ControlUnit that receives it. No devices are
        // registered until reset calls initDevices.
        devices = new DeviceManager();
        control = new ControlUnit(devices);
    }

    /**
     * Reinicia a memoria, a unidade de controle e os dispositivos.
     * 
     * @throws DeviceException
     *             caso ocorre algum problema na operacao
     */
    public final void reset() throws DeviceException {
        memory.reset();
        control.reset();
        // Every reset re-reads disp.lst and drops devices attached since the last reset.
        devices.initDevices();
    }

    /**
     * Retorna o conteudo dos registradores.
     * 
     * @return String
     *         dump dos registradores
     */
    public final String dumpRegisters() {
        return control.getRegisters().dump();
    }

    /**
     * Retorna o valor do contador de instrucoes (IC).
     * 
     * @return String
     *         valor hexadecimal do registrador IC
     */
    public final String getProgramCounter() {
        return control.getRegisters().getRegister(ControlUnit.IC).toHex();
    }

    /**
     * Retorna o conteudo de uma celular na memoria.
     * 
     * @param bloco
     *        bloco de memoria
     * @param posicao
     *        posicao da celula dentro do bloco
     * @return String
     *         conteudo da celula da memoria
     */
    public final String readMemory(int bloco, int posicao) {
        return memory.read(bloco, posicao);
    }

    /**
     * Carrega um programa a partir de um arquivo dump.abs.
     */
    public final void loadDump() {
        try {
            File dumpfile = new File("dump.abs");
            if (dumpfile.exists()) {
                // The string returned by memory.loadFile becomes the program entry.
                String entry = memory.loadFile("dump.abs");
                loadProgram(entry, false, true);
                // IC is then set to 0 ("0" padded to "0000"), whatever the entry was.
                control.getRegisters().setHex(ControlUnit.IC,
                    Integer.toHexString(0));
            } else {
                // FileNotFoundException is an IOException, so it is wrapped below like any read
                // failure.
                throw new FileNotFoundException("dump.abs");
            }
        } catch (DeviceException ex) {
            // rethrow never returns. The throw keyword only tells the compiler this path ends, and
            // the checked DeviceException leaves without a throws clause.
            throw rethrow(ex);
        } catch (IOException ex) {
            throw rethrow(new DeviceException(new StringBuilder(
                    "Erro ao abrir arquivo: ").append(ex.getMessage())
                .toString(), ex));
        }
    }

    /**
     * Carrega um programa a partir de um arquivo especificado pelo usuario.
     * 
     * @param nomeArquivo
     *        nome do arquivo
     */
    public final void loadFile(String nomeArquivo) {
        try {
            // Unlike loadDump and loadDefault, this only fills memory. loadProgram is not called,
            // and IC is left as it is.
            memory.loadFile(nomeArquivo);
        } catch (DeviceException ex) {
            throw rethrow(ex);
        } catch (Exception ex) {
            // Any other exception is wrapped with the file name as message.
            throw rethrow(new DeviceException(new StringBuilder(
                    "Erro ao abrir arquivo: ").append(nomeArquivo).toString(),
                ex));
        }
    }

    /**
     * Carrega um programa a partir de um arquivo load.abs.
     */
    public final void loadDefault() {
        try {
            File loadfile = new File("load.abs");
            if (loadfile.exists()) {
                String entry = memory.loadFile("load.abs");
                loadProgram(entry, false, true);
                control.getRegisters().setHex(ControlUnit.IC,
                    Integer.toHexString(0));
            } else {
                throw new FileNotFoundException("load.abs");
            }
        } catch (DeviceException ex) {
            throw rethrow(ex);
        } catch (IOException ex) {
            throw rethrow(new DeviceException(new StringBuilder(
                    "Erro ao abrir arquivo: ").append(ex.getMessage())
                .toString(), ex));
        }
    }

    /**
     * Lista os dispositivos da maquina.
     * 
     * @return String
     *         representacao dos dispositivos
     */
    public final String listDevices() {
        return devices.toString();
    }

    /**
     * Carrega um programa.
     * 
     * @param entry
     *        entrada do programa; vazia ou nula equivale a "0"
     * @param debug
     *        modo de depuracao
     * @param clear
     *        indicador de limpeza repassado a unidade de controle
     * @throws DeviceException
     *         caso ocorre algum problema na operacao de E/S
     */
    public final void loadProgram(String entry, boolean debug, boolean clear)
        throws DeviceException {
        if (entry == null || entry.length() == 0) {
            // A null or empty entry becomes "0".
            entry = Integer.toHexString(0);
        }
        control.loadProgram(memory, entry, debug, clear);
    }

    /**
     * Executa um passo do programa carregado.
     * 
     * @param ifDebug
     *        modo de depuracao
     * @return resultado do passo informado pela unidade de controle
     * @throws DeviceException
     *         caso ocorre algum problema na operacao de E/S
     */
    public final boolean step(boolean ifDebug) throws DeviceException {
        return control.step(ifDebug);
    }

    /**
     * Anexa um dispositivo numa unidade de controle.
     * 
     * @param type
     *        tipo de dispositivo
     * @param com
     *        unidade de controle
     * @param dispositivo
     *        dispositivo
     * @throws DeviceException
     *         caso ocorre algum problema na operacao
     */
    public final void attachDevice(int type, int com, Device dispositivo)
        throws DeviceException {
        devices.registerDevice(type, com, dispositivo);
    }

    /**
     * Desanexa um dispositivo numa unidade de controle.
     * 
     * @param type
     *        tipo de dispositivo
     * @param com
     *        unidade de controle
     * @throws DeviceException
     *         caso ocorre algum problema na operacao
     */
    public final void detachDevice(int type, int com) throws DeviceException {
        devices.removeDevice(type, com);
    }

    /**
     * Relanca uma excecao verificada sem declara-la na assinatura do metodo.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the unchecked cast lets a
        // checked exception through undeclared.
        throw (T) thrown;
    }
}
