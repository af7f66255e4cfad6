/*
 * Supplies a fresh ChainBuilderImpl on each call, with or without ChainOptions.
 */
package app.chain;

import r1.Chain;

public final class DefaultChainFactory implements ChainFactory {

	public DefaultChainFactory() {}

	@Override
	public Chain.Builder create() {
		return new ChainBuilderImpl();
	}

	@Override
	public Chain.Builder create(ChainOptions options) {
		return new ChainBuilderImpl(options);
	}

}
