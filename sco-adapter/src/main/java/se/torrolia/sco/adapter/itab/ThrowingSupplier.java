package se.torrolia.sco.adapter.itab;

/**
 * A supplier that may throw a checked exception.
 *
 * @param <T> the type of the result
 * @param <E> the exception it may throw
 */
@FunctionalInterface
public interface ThrowingSupplier<T, E extends Exception> {

    /**
     * Lets a lambda that throws a checked exception supply a value; E passes through get to the
     * caller.
     */
    T get() throws E;
}
