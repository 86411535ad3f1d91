package util.exception;

import checks.NullChecks;
import platform.PlatformSupport;

/**
 * Agrega una excepción como suprimida a su causa.
 */
public class SuppressingStrategy extends PlatformSupport {

    /**
     * Marca las excepciones a suprimir.
     * @param cause - excepción principal.
     * @param exception - excepción suprimida.
     */
    @Override
    public void suppress(Throwable cause, Throwable exception) {
        // Both arguments are checked first; Throwable.addSuppressed also rejects a throwable
        // suppressing itself.
        NullChecks.checkParameter(cause, "cause");
        NullChecks.checkParameter(exception, "exception");

        cause.addSuppressed(exception);
    }
}
