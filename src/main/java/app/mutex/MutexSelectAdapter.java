/*
 * Forwards each invocation to MutexImpl.registerSelectClause on the stored mutex, passing null as
 * its second argument with owner and select; receiver is only handed to a separate call first.
 */
package app.mutex;

import jg.q_2;

public final class MutexSelectAdapter implements q_2 {
	public final MutexImpl mutex;

	public MutexSelectAdapter(MutexImpl mutex) {
		this.mutex = mutex;
	}

	@Override
	public final Object invoke(Object receiver, Object owner, Object select) {
		android.support.v4.media.session.b_2.a(receiver);
		return MutexImpl.registerSelectClause(this.mutex, null, owner, select);
	}
}
