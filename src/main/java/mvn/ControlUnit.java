package mvn;

import mvn.core.DeviceException;

/**
 * A classe ControlUnit implementa a unidade de controle do mvnPCS: busca,
 * decodifica e executa as instrucoes da memoria.
 * 
 */
public final class ControlUnit {

    /**
     * Indices dos registradores, como em Registers.
     */
    static final int MAR = 0, MBR = 1, IC = 2, IR = 3, OP = 4,
        OI = 5, RA = 6, AC = 7;

    /**
     * Registradores.
     */
    private Registers registers;

    /**
     * Controlador de dispositivos.
     */
    private DeviceManager devices;

    /**
     * Memoria do programa carregado.
     */
    private Memory memory;

    /**
     * Constroi um objeto do tipo <code>ControlUnit</code>.
     * 
     * @param devices
     *        controlador de dispositivos usado por GD e PD
     */
    public ControlUnit(DeviceManager devices) {
        this.devices = devices;
        this.registers = new Registers();
    }

    /**
     * Reinicia os registradores.
     */
    public final void reset() {
        registers.reset();
    }

    /**
     * Retorna os registradores.
     * 
     * @return Registers
     *         registradores
     */
    public final Registers getRegisters() {
        return registers;
    }

    /**
     * Carrega um programa: IC recebe a entrada.
     * 
     * @param memory
     *        memoria do programa
     * @param entry
     *        endereco hexadecimal da entrada
     * @param debug
     *        modo de depuracao: imprime os registradores
     * @param clear
     *        reinicia os registradores antes
     * @throws DeviceException
     *         caso ocorre algum problema na operacao
     */
    public final void loadProgram(Memory memory, String entry, boolean debug,
        boolean clear) throws DeviceException {
        this.memory = memory;
        if (clear) {
            registers.reset();
        }
        registers.setHex(IC, entry);
        if (debug) {
            System.out.println(registers.dump());
        }
    }

    /**
     * Executa uma instrucao.
     * 
     * @param debug
     *        modo de depuracao: imprime os registradores apos a instrucao
     * @return boolean
     *         false apos HM (maquina parada), true nos demais casos
     * @throws DeviceException
     *         caso ocorre algum problema na operacao de E/S
     */
    public final boolean step(boolean debug) throws DeviceException {
        operando(registers.getValue(IC));
        registers.setWord(IR, registers.getRegister(MBR));
        Word ir = registers.getRegister(IR);
        registers.setHex(OP, ir.getDigit(0));
        registers.setHex(OI, new StringBuilder(ir.getDigit(1)).append(
            ir.getDigit(2)).append(ir.getDigit(3)).toString());

        int oi = registers.getValue(OI);
        // em GD e PD, OI traz o tipo do dispositivo e a unidade
        int tipo = oi >> 8;
        int unidade = oi & 0xff;
        int ac = registers.getValue(AC);
        int proximo = registers.getValue(IC) + 2;
        boolean continua = true;
        switch (registers.getValue(OP)) {
        case 0x0: // JP
            proximo = oi;
            break;
        case 0x1: // JZ
            if (ac == 0) {
                proximo = oi;
            }
            break;
        case 0x2: // JN
            if (ac < 0) {
                proximo = oi;
            }
            break;
        case 0x3: // LV
            registers.setValue(AC, oi);
            break;
        case 0x4: // +
            registers.setValue(AC, ac + operando(oi));
            break;
        case 0x5: // -
            registers.setValue(AC, ac - operando(oi));
            break;
        case 0x6: // *
            registers.setValue(AC, ac * operando(oi));
            break;
        case 0x7: // /
            registers.setValue(AC, ac / operando(oi));
            break;
        case 0x8: // LD
            registers.setValue(AC, operando(oi));
            break;
        case 0x9: // MM
            grava(oi, registers.getRegister(AC));
            break;
        case 0xA: // SC
            registers.setValue(RA, proximo);
            grava(oi, registers.getRegister(RA));
            proximo = oi + 2;
            break;
        case 0xB: // RS
            proximo = operando(oi);
            break;
        case 0xC: // HM
            proximo = oi;
            continua = false;
            break;
        case 0xD: // GD
            Byte high = devices.readDevice(tipo, unidade);
            Byte low = devices.readDevice(tipo, unidade);
            registers.setWord(AC, new Word(high, low));
            break;
        case 0xE: // PD
            devices.writeDevice(tipo, unidade, registers.getRegister(AC)
                .getHigh());
            devices.writeDevice(tipo, unidade, registers.getRegister(AC)
                .getLow());
            break;
        default: // OS: sem sistema operacional
            break;
        }
        registers.setValue(IC, proximo);
        if (debug) {
            System.out.println(registers.toString());
        }
        return continua;
    }

    /**
     * Le uma palavra da memoria (instrucao ou operando): MAR recebe o
     * endereco, MBR a palavra.
     * 
     * @param endereco
     *        endereco do operando
     * @return int
     *         valor do operando
     */
    private int operando(int endereco) {
        registers.setValue(MAR, endereco);
        registers.setWord(MBR, memory.readWord(endereco));
        return registers.getValue(MBR);
    }

    /**
     * Grava uma palavra na memoria: MAR recebe o endereco, MBR a palavra.
     * 
     * @param endereco
     *        endereco da palavra
     * @param palavra
     *        palavra gravada
     */
    private void grava(int endereco, Word palavra) {
        registers.setValue(MAR, endereco);
        registers.setWord(MBR, palavra);
        memory.writeWord(endereco, palavra);
    }
}
