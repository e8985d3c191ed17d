package mvn.core;

/**
 * A classe <code>DeviceException</code> indica um problema na operacao da
 * maquina ou de seus dispositivos.
 */
public class DeviceException extends Exception {

    /**
     * @param mensagem
     *        descricao do problema
     */
    public DeviceException(String mensagem) {
        super(mensagem);
    }

    /**
     * @param causa
     *        excecao que causou o problema
     */
    public DeviceException(Throwable causa) {
        super(causa);
    }

    /**
     * @param mensagem
     *        descricao do problema
     * @param causa
     *        excecao que causou o problema
     */
    public DeviceException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
