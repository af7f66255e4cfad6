/*
 * Declares a permit counter: availablePermits, an acquire that takes a continuation and returns an
 * Object, and a no-argument release.
 */
package app.mutex;

import zf.e_2;

public interface Semaphore {
	int availablePermits();

	Object acquire(e_2 continuation);

	void release();
}
