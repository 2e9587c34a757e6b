/*
 * Extends Iterator with a settable start index, a backward step and an in-place read.
 */
package com.skt.tcloud.lib.concorrent;

import java.util.Iterator;

public interface ListIterator<E> extends Iterator<E> {
	public void start(int startPosition);
	public E prev();
	public E current();
}
