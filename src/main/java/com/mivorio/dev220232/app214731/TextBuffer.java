/*
 * The live characters sit in chars from start to start + length. removeFirst advances start, and
 * when append reaches the array's end it either moves the live characters to the front or doubles
 * the array.
 */
package com.mivorio.dev220232.app214731;

/**
 * A growable queue of characters: appended at the end, taken from the front. The capacity is only
 * the starting size.
 */
final class TextBuffer {

	int length;
	private char[] chars;
	private int start;

	TextBuffer(int capacity) {
		chars = new char[Math.max(capacity, 1)];
	}

	void append(char c) {
		// Doubles only when more than half the array is live. With 8 slots, start 5 and length 3,
		// the characters move to the front; with start 1 and length 7, a 16-slot array is made.
		if (start + length == chars.length) {
			// Reuse the space freed at the front before growing.
			char[] grown = (length * 2 > chars.length) ? new char[chars.length * 2] : chars;
			System.arraycopy(chars, start, grown, 0, length);
			chars = grown;
			start = 0;
		}
		chars[start + length] = c;
		length++;
	}

	void append(String s) {
		for (int i = 0; i < s.length(); i++) {
			append(s.charAt(i));
		}
	}

	char peek() {
		return chars[start];
	}

	char removeFirst() {
		char c = chars[start];
		start++;
		length--;
		if (length == 0) {
			// Resetting start when the buffer empties lets the next append begin at index 0
			// without a copy.
			start = 0;
		}
		return c;
	}

	void clear() {
		start = 0;
		length = 0;
	}

	boolean endsWith(String s) {
		int n = s.length();
		if (n > length) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (chars[start + length - n + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return new String(chars, start, length);
	}
}
