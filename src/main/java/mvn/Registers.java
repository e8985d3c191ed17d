package mvn;

/**
 * Classe Registers implementa os registradores visiveis ou nao do mvnPCS.
 * 
 */
public final class Registers {

    /**
     * Registradores da maquina mvnPCS.
     */
    private Word registers[];

    /**
     * Constroi um objeto do tipo <code>Registers</code> e define os
     * registradores com valores iniciais zerados.
     */
    public Registers() {
        // Eight registers, all starting at zero. As printed by dump, the indices are 0 MAR, 1 MBR,
        // 2 IC, 3 IR, 4 OP, 5 OI, 6 RA, 7 AC. An index outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        registers = new Word[8];
        for (int i = 0; i < 8; i++) {
            registers[i] = new Word();
        }
    }

    /**
     * Reinicia os registradores.
     */
    public final void reset() {
        for (int i = 0; i < 8; i++) {
            registers[i].setValue(0);
        }

    }

    /**
     * Define um valor para um registrador.
     * 
     * @param index
     *        identificacao do registrador
     * @param value
     *        valor para o registrador
     */
    public final void setValue(int index, int value) {
        // Word.setValue keeps only the low 16 bits of value.
        registers[index].setValue(value);
    }

    /**
     * Define um valor do tipo String para um registrador.
     * 
     * @param index
     *        identificacao do registrador
     * @param hex
     *        valor hexadecimal no tipo String para o registrador
     */
    public final void setHex(int index, String hex) {
        registers[index].setHex(hex);
    }

    /**
     * Define o valor igual a uma palabra.
     * 
     * @param index
     *        identificacao do registrador
     * @param word
     *        palavra
     */
    public final void setWord(int index, Word word) {
        // Only the value is copied, so later changes to word do not affect the register.
        registers[index].setValue(word.toInt());
    }

    /**
     * Retorna a palavra de um registrador.
     * 
     * @param index
     *        identificacao do registrador
     * @return Word
     *         palavra
     */
    public final Word getRegister(int index) {
        // This returns the live Word, so changes made through it alter the register.
        return registers[index];
    }

    /**
     * Retorna o valor de um registrador.
     * 
     * @param index
     *        identificacao do registrador
     * @return int
     *         valor do registrador
     */
    public final int getValue(int index) {
        return registers[index].toInt();
    }

    /**
     * Retorna o valor de um registrador no tipo String.
     * 
     * @param index
     *        identificacao do registrador
     * @return String
     *         valor hexadecimal no tipo String do registrador
     */
    public final String getHex(int index) {
        return registers[index].toHex();
    }

    /**
     * Retorna uma representacao em String do conteudo dos registradores.
     * 
     * @return String
     *         representacao em String do conteudo dos registradores
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // The order follows the dump header columns, not index order.
        buffer.append(getHex(ControlUnit.IC));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.IR));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.AC));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.MAR));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.MBR));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.OP));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.RA));
        buffer.append(' ');
        buffer.append(getHex(ControlUnit.OI));

        return buffer.toString();
    }

    /**
     * Retorna uma String dos conteudo dos registradores.
     * 
     * @return String
     *         dump dos registradores
     */
    public final String dump() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" IC   IR   AC  MAR  MBR   OP   RA   OI\n");
        buffer.append("==== ==== ==== ==== ==== ==== ==== ====\n");
        buffer.append(toString());
        return buffer.toString();
    }
}
