/*
 * Declares a lock that takes an optional owner, with lock taking a continuation and returning an
 * Object. MutexDefaults fills in omitted arguments: a non-null marker is rejected, and bit 0 of
 * mask replaces owner with null before the call reaches the mutex.
 */
package app.mutex;

import zf.e_2;

public interface Mutex {

	Object lock(Object owner, e_2 continuation);

	void unlock(Object owner);

	abstract class MutexDefaults {
		public static Object lock(Mutex mutex, Object owner, e_2 continuation, int mask, Object marker) {
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: lock");
			}

			// Bit 0 set: owner was not given
			if ((mask & 0b1) != 0) {
				owner = null;
			}

			return mutex.lock(owner, continuation);
		}

		public static void unlock(Mutex mutex, Object owner, int mask, Object marker) {
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
			}

			// Same mask rule as lock, so a missing owner reaches unlock as null.
			if ((mask & 0b1) != 0) {
				owner = null;
			}

			mutex.unlock(owner);
		}
	}
}
