package util.exception;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

/**
 * Agrega una excepción como suprimida a su causa.
 */
public class SuppressingStrategy extends PlatformImplementations {

    /**
     * Marca las excepciones a suprimir.
     * @param cause - excepción principal.
     * @param exception - excepción suprimida.
     */
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments are checked first; Throwable.addSuppressed also rejects a throwable
        // suppressing itself.
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        cause.addSuppressed(exception);
    }
}
