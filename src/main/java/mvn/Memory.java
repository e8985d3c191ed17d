package mvn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import mvn.core.DeviceException;

/**
 * A classe Memory implementa a memoria da maquina mvnPCS: 4096 celulas de um
 * byte, enderecos de 000 a fff.
 * 
 */
public final class Memory {

    /**
     * Numero de celulas da memoria.
     */
    private static final int TAMANHO = 0x1000;

    /**
     * Celulas da memoria.
     */
    private Byte celulas[];

    /**
     * Constroi um objeto do tipo <code>Memory</code> com todas as celulas
     * zeradas.
     */
    public Memory() {
        celulas = new Byte[TAMANHO];
        for (int i = 0; i < TAMANHO; i++) {
            celulas[i] = new Byte(0);
        }
    }

    /**
     * Reinicia a memoria.
     */
    public final void reset() {
        for (int i = 0; i < TAMANHO; i++) {
            celulas[i].reset();
        }
    }

    /**
     * Retorna o conteudo de uma celula.
     * 
     * @param bloco
     *        bloco de memoria (primeiro digito hexadecimal do endereco)
     * @param posicao
     *        posicao da celula dentro do bloco (dois ultimos digitos)
     * @return String
     *         conteudo hexadecimal da celula
     */
    public final String read(int bloco, int posicao) {
        return celulas[(bloco * 0x100 + posicao) & (TAMANHO - 1)].toHex();
    }

    /**
     * Retorna a palavra de um endereco: parte alta no endereco, parte baixa
     * no seguinte.
     * 
     * @param endereco
     *        endereco da palavra
     * @return Word
     *         palavra lida
     */
    final Word readWord(int endereco) {
        return new Word(celulas[endereco & (TAMANHO - 1)],
            celulas[(endereco + 1) & (TAMANHO - 1)]);
    }

    /**
     * Grava uma palavra num endereco: parte alta no endereco, parte baixa no
     * seguinte.
     * 
     * @param endereco
     *        endereco da palavra
     * @param palavra
     *        palavra gravada
     */
    final void writeWord(int endereco, Word palavra) {
        celulas[endereco & (TAMANHO - 1)] = palavra.getHigh().copy();
        celulas[(endereco + 1) & (TAMANHO - 1)] = palavra.getLow().copy();
    }

    /**
     * Carrega na memoria um arquivo texto .abs: cada linha traz um endereco e
     * uma palavra em hexadecimal; o que segue ';' e ignorado.
     * 
     * @param nomeArquivo
     *        nome do arquivo
     * @return String
     *         primeiro endereco carregado em hexadecimal, ou vazia se nenhuma
     *         palavra foi carregada
     * @throws IOException
     *         caso ocorre algum problema na leitura do arquivo
     * @throws DeviceException
     *         caso uma linha nao traga dois numeros hexadecimais
     */
    public final String loadFile(String nomeArquivo) throws IOException,
        DeviceException {
        String entrada = "";
        BufferedReader reader = new BufferedReader(new FileReader(nomeArquivo));
        try {
            String linha;
            int numeroLinha = 0;
            while ((linha = reader.readLine()) != null) {
                numeroLinha++;
                int comentario = linha.indexOf(';');
                if (comentario >= 0) {
                    linha = linha.substring(0, comentario);
                }
                StringTokenizer tokenizer = new StringTokenizer(linha);
                if (tokenizer.countTokens() == 0) {
                    continue;
                }
                int endereco;
                Word palavra = new Word();
                try {
                    if (tokenizer.countTokens() != 2) {
                        throw new NumberFormatException();
                    }
                    endereco = Integer.parseInt(tokenizer.nextToken(), 16);
                    palavra.setValue(Integer.parseInt(tokenizer.nextToken(), 16));
                } catch (NumberFormatException ex) {
                    throw new DeviceException(new StringBuilder(
                            "Erro no arquivo ").append(nomeArquivo).append(
                            " linha ").append(numeroLinha).append(
                            ", esperado: endereco palavra").toString());
                }
                writeWord(endereco, palavra);
                if (entrada.length() == 0) {
                    entrada = Integer.toHexString(endereco & (TAMANHO - 1));
                }
            }
        } finally {
            reader.close();
        }
        return entrada;
    }
}
