/*
 * Keeps one value per thread in a ThreadLocal and falls back to a supplied default when a thread
 * reads before setting one. get() stores that default in the thread's slot, so later reads on the
 * same thread skip the supplier until clear() removes the slot.
 */
package com.soltevo.ci.common;

import java.util.function.Supplier;

/**
 * An implementation of {@link ContextHolder} that uses a {@link ThreadLocal} variable and can be constructed
 * generically.
 */
public class ThreadLocalContextHolder<T> implements ContextHolder<T> {

	private ThreadLocal<T> threadLocalContext = new ThreadLocal<T>();
	private final Supplier<T> defaultContextSupplier;

	public ThreadLocalContextHolder() {
		// With this constructor an unset thread always reads null.
		this(() -> null);
	}

	public ThreadLocalContextHolder(Supplier<T> defaultContextSupplier) {
		this.defaultContextSupplier = defaultContextSupplier;
	}

	@Override
	public T get() {
		T value = threadLocalContext.get();
		if (null == value && null != defaultContextSupplier) {
			value = defaultContextSupplier.get();
			set(value);
		}
		return value;
	}

	@Override
	public void set(T value) {
		threadLocalContext.set(value);
	}

	@Override
	public void clear() {
		threadLocalContext.remove();
	}

	@Override
	public T defaultContext() {
		return defaultContextSupplier.get();
	}
}
