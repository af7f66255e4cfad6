/*
 * Creates mutexes and holds two token objects built from name strings. The mask overload treats
 * bit 0 as the locked flag not being given, which defaults it to false.
 */
package app.mutex;

import zg.d0_2;

public abstract class MutexKt {
	private static final d0_2 ALREADY_LOCKED_BY_OWNER = new d0_2("ALREADY_LOCKED_BY_OWNER");

	private static final d0_2 NO_OWNER = new d0_2("NO_OWNER");

	public static Mutex createMutex(boolean locked, int mask, Object marker) {
		if ((mask & 1) != 0) {
			locked = false;
		}

		return createMutex(locked);
	}

	public static final Mutex createMutex(boolean locked) {
		return new MutexImpl(locked);
	}

	public static final d0_2 getNoOwnerToken() {
		return NO_OWNER;
	}
}
