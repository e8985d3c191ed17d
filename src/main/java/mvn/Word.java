package mvn;

/**
 * Classe Word implementa palavras.
 * 
 */
public final class Word {

    /**
     * Parte Alta.
     */
    private Byte high;

    /**
     * Parte baixa.
     */
    private Byte low;

    /**
     * Constroi um objeto do tipo <code>Word</code> sem valores iniciais.
     */
    public Word() {
        high = new Byte(0);
        low = new Byte(0);
    }

    /**
     * Constroi um objeto do tipo <code>Word</code> com valores iniciais.
     * 
     * @param high
     *        palabra alta
     * @param low
     *        palabra baixa
     */
    public Word(Byte high, Byte low) {
        // Copies are stored, so the caller's Byte objects are not shared with this word.
        this.high = high.copy();
        this.low = low.copy();
    }

    /**
     * Define um valor hexadecimal no tipo String para a palavra.
     * 
     * @param hex
     *        valor hexadecimal no tipo String
     */
    public final void setHex(String hex) {
        StringBuffer buffer;
        int tamanho = hex.length();
        buffer = new StringBuffer(hex);
        // Short input gets leading zeros, e.g. "a" becomes "000a".
        if (tamanho < 4) {
            buffer.reverse();
            for (int i = 0; i < 4 - tamanho; i++) {
                buffer.append('0');
            }
            hex = buffer.reverse().toString();
        }
        // Only the first four digits are used, and a longer string is not rejected. A non-hex
        // digit throws NumberFormatException.
        int alta = Integer.parseInt(hex.substring(0, 2), 16);
        int baixa = Integer.parseInt(hex.substring(2, 4), 16);
        this.high = new Byte(alta);
        this.low = new Byte(baixa);
    }

    /**
     * Define a palavra para um valor.
     * 
     * @param valor
     *        valor para a palavra
     */
    public final void setValue(int valor) {
        // The OR forces at least five hex digits, so substring(1) keeps leading zeros. For
        // example, 0x2a gives "1002a", then "002a".
        String hex = Integer.toHexString(0x10000 | valor).substring(1);
        StringBuffer buffer = new StringBuffer(hex);
        buffer.reverse();
        // Only the last four digits are kept, i.e. the low 16 bits. For example, -2 gives
        // "fffffffe" and ends as "fffe".
        String hex2 = buffer.delete(4, buffer.length()).reverse().toString();
        setHex(hex2);
    }

    /**
     * Copia uma palavra a outra.
     * 
     * @return Word
     *         palavra copiada
     */
    public final Word copy() {
        Word copia = new Word();
        // The copy goes through toInt and setValue. Since setValue keeps the low 16 bits, negative
        // values round-trip.
        copia.setValue(this.toInt());
        return copia;
    }

    /**
     * Retorna o valor inteiro de uma palavra.
     * 
     * @return int
     *         palavra no formato inteiro
     */
    public final int toInt() {
        int resultado = 0;
        String concatenada = new StringBuilder(high.toBinary())
            .append(low.toBinary()).toString();
        for (int i = 0; i < 16; i++) {
            if (concatenada.charAt(i) == '1') {
                resultado = (resultado << 1) + 1;
            } else {
                resultado = resultado << 1;
            }
        }
        // The word is read as 16-bit two's complement, range -32768 to 32767, so "ffff" gives -1.
        if (concatenada.charAt(0) == '1') {
            resultado = resultado - 65536;
        }
        return resultado;
    }

    /**
     * Retorna o valor hexadecimal de uma palavra.
     * 
     * @return String
     *         palavra no formato hexadecimal String
     */
    public final String toHex() {
        return new StringBuilder(high.toHex()).append(low.toHex()).toString();
    }

    /**
     * Retorna a palavra alta.
     * 
     * @return Byte
     *         palavra alta
     */
    public final Byte getHigh() {
        // This returns the internal Byte, not a copy.
        return high;
    }

    /**
     * Retorna a palavra baixa.
     * 
     * @return Byte
     *         palavra baixa
     */
    public final Byte getLow() {
        return low;
    }

    /**
     * Retorna um digito de uma determinada parte da palavra.
     * 
     * @param posicao
     *        posicao do digito
     * @return String
     *         digito no formato do tipo String
     */
    public final String getDigit(int posicao) {
        String alta = high.toHex();
        String baixa = low.toHex();
        String digito = null;
        // Position 0 is the most significant digit. Any position other than 0, 1 or 2 returns the
        // last digit.
        if (posicao == 0) {
            digito = alta.substring(0, 1);
        } else if (posicao == 1) {
            digito = alta.substring(1, 2);
        } else if (posicao == 2) {
            digito = baixa.substring(0, 1);
        } else { // defaut
            digito = baixa.substring(1, 2);
        }
        return digito;
    }
}
