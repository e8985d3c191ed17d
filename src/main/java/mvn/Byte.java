package mvn;

import java.util.BitSet;

/**
 * A classe Byte implementa os bytes.
 * 
 * @see java.util.BitSet
 */
public final class Byte extends BitSet {

	/**
	 * Constroi um objeto do tipo Byte de acordo com um inteiro.
	 * 
	 * @param dado
	 *            valor inteiro do byte
	 */
	public Byte(int dado) {
		// Bit 0 is the most significant bit and bit 7 the least significant.
		super(8);
		for (int i = 0; i < 8; i++) {
			super.clear(i);
		}

		int iteracao = 7;
		// Only the low 8 bits of a positive value are kept, e.g. 300 gives 0x2c.
		while (dado > 0 && iteracao >= 0) {
			if (dado % 2 == 1) {
				super.set(iteracao);
			}
			dado = dado / 2;
			iteracao--;
		}
		// se for negativo, tem-se que colocar o primeiro bit ligado
		if (dado < 0) {
			// Negative input skips the loop above, so only bit 0 is set; any negative value gives
			// 0x80.
			super.set(0);
		}
	}

	/**
	 * Reinicia um byte.
	 */
	public final void reset() {
		for (int i = 0; i < 8; i++) {
			super.clear(i);
		}
	}

	/**
	 * Executa a copia de um byte.
	 * 
	 * @return Byte
	 */
	public final Byte copy() {
		Byte copy = new Byte(0);
		for (int i = 0; i < 8; i++) {
			if (this.get(i) == true) {
				copy.set(i);
			}
		}
		return copy;
	}

	/**
	 * Converte um byte para inteiro.
	 * 
	 * @return int
	 */
	public final int toInt() {
		int result = 0;
		for (int i = 0; i < 8; i++) {
			if (this.get(i) == true) {
				// The result is unsigned, 0 to 255.
				result = (result << 1) + 1;
			} else {
				result = result << 1;
			}
		}
		return result;
	}

	/**
	 * Converte um byte para binario.
	 * 
	 * @return String
	 */
	public final String toBinary() {
		String retorno = "";
		for (int i = 0; i < 8; i++) {
			retorno += (super.get(i)) ? "1" : "0";
		}
		return retorno;
	}

	/**
	 * Converte um byte para hexadecimal.
	 * 
	 * @return String
	 */
	public final String toHex() {
		String aux = null;
		int valor = this.toInt();
		// The output is always two lowercase digits, e.g. 10 gives "0a".
		if (valor < 16) {
			aux = new StringBuilder("0").append(Integer.toHexString(valor))
					.toString();
		} else {
			aux = Integer.toHexString(valor);
		}
		return aux;
	}

	/**
	 * Converte um byte para String.
	 * 
	 * @return String
	 */
	public final String toString() {
		return this.toHex();
	}
}
