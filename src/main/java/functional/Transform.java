/*
 * A generic single-method function mapping a P1 input to an R result.
 */
package functional;

public interface Transform<P1, R> {
    
    public R apply(P1 p);
       
}
