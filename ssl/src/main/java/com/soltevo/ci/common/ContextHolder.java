package com.soltevo.ci.common;

/**
 * Used to manage a context within the current thread.
 * 
 * <p>
 * While the use of thread-local variables is discouraged, we definitely have some use cases (see
 * {@link com.soltevo.ci.ssl.SslValidationContextHolder}) that fit nicely within a thread-local context.
 * </p>
 * 
 * <p>
 * Note that implementations should not throw exceptions from the interface methods, so that callers do not have to
 * catch them.
 * </p>
 */
public interface ContextHolder<T> {

	/**
	 * Retrieves the context associated with the current thread, if any.
	 */
	public T get();

	/**
	 * Sets the context associated with the current thread.
	 */
	public void set(T context);

	/**
	 * Clears any stored context.
	 */
	public void clear();

	/**
	 * Returns the default context.
	 */
	public T defaultContext();
}
