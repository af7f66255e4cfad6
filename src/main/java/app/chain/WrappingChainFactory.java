/*
 * Decorates another ChainFactory so that each builder it creates is wrapped in an
 * InterceptingChainBuilder that carries the interceptor list given at construction.
 */
package app.chain;

import h1.InterceptingChainBuilder;

import java.util.List;

import r1.Chain;

public final class WrappingChainFactory implements ChainFactory {

	private final ChainFactory delegate;
	/**
	 * Held as given and passed to every builder this factory creates.
	 */
	private final List interceptors;

	public WrappingChainFactory(final ChainFactory factory, final List list) {
		delegate = factory;
		interceptors = list;
	}

	@Override
	public Chain.Builder create() {
		return new InterceptingChainBuilder(delegate.create(), interceptors);
	}

	@Override
	public Chain.Builder create(final ChainOptions options) {
		return new InterceptingChainBuilder(delegate.create(options), interceptors);
	}

}
