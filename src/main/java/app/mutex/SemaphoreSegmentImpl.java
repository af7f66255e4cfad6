/*
 * A segment that takes an id, a previous segment and a pointer count, and holds a fixed-size
 * AtomicReferenceArray of slots sized by SemaphoreConstants.getSegmentSize, which r also reports.
 * s marks the slot at index with the cancelled marker, then calls the inherited t.
 */
package app.mutex;

import java.util.concurrent.atomic.AtomicReferenceArray;

import zf.i_2;

import zg.a0_2;
import zg.d0_2;

final class SemaphoreSegmentImpl extends a0_2 {
	private final AtomicReferenceArray slots;

	public final AtomicReferenceArray getSlots() {
		return this.slots;
	}

	@Override
	public int r() {
		return SemaphoreConstants.getSegmentSize();
	}

	@Override
	public void s(int index, Throwable cause, i_2 context) {
		d0_2 cancelled = SemaphoreConstants.getCancelledMarker();
		this.getSlots().set(index, cancelled);
		this.t();
	}

	@Override
	public String toString() {
		return "SemaphoreSegment[id=" + this.c + ", hashCode=" + this.hashCode() + ']';
	}

	public SemaphoreSegmentImpl(long id, SemaphoreSegmentImpl prev, int pointers) {
		super(id, (a0_2) prev, pointers);
		// Slots start null; the array length matches r() because both read getSegmentSize.
		this.slots = new AtomicReferenceArray(SemaphoreConstants.getSegmentSize());
	}
}
