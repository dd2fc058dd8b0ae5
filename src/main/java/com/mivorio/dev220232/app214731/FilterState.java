/*
 * Decides, one character at a time, whether an '&' begins an entity reference. next() updates two
 * buffers shared with the reader: lookahead holds the name read so far, and output holds the '&'
 * plus everything read since it. A ';' after a known name keeps the text as it is. Any other
 * ending rewrites the leading '&' as "&amp;" and moves to a FLUSHING state, so the reader can hand
 * output out.
 */
package com.mivorio.dev220232.app214731;

/**
 * The states of AmpersandFilterReader. An '&' that does not start one of XML's predefined or
 * numeric entity references is written as "&amp;", so "Rock & Roll" reads as "Rock &amp; Roll"
 * while "&lt;" and "&#38;" pass unchanged. The held '&' and name characters sit in output (and the
 * name also in lookahead) until the sequence is decided.
 */
enum FilterState {

	/** Characters pass straight through. */
	NORMAL {
		@Override
		FilterState next(char c, TextBuffer lookahead, TextBuffer output) {
			if (c != '&') {
				return NORMAL;
			}
			// A new sequence starts with empty buffers, so nothing left from an earlier sequence
			// is held with it.
			lookahead.clear();
			output.clear();
			output.append('&');
			return IN_AMP;
		}
	},

	/** An '&' was read and no name character yet. */
	IN_AMP {
		@Override
		FilterState next(char c, TextBuffer lookahead, TextBuffer output) {
			return nextInReference(c, lookahead, output);
		}
	},

	/** An '&' and some name characters were read. */
	IN_NAME {
		@Override
		FilterState next(char c, TextBuffer lookahead, TextBuffer output) {
			return nextInReference(c, lookahead, output);
		}
	},

	/** output holds decided characters for the reader to hand out. */
	FLUSHING,

	/** As FLUSHING, but the last character in output is an '&' that starts a new sequence. */
	FLUSHING_WITHIN_AMP;

	/** The longest name held while waiting for ';'. */
	private static final int MAX_NAME_LENGTH = 8;

	/**
	 * FLUSHING and FLUSHING_WITHIN_AMP keep their state whatever the character; only NORMAL,
	 * IN_AMP and IN_NAME override this.
	 */
	FilterState next(char c, TextBuffer lookahead, TextBuffer output) {
		return this;
	}

	/** True while a read '&' is not yet decided. */
	boolean isPending() {
		return this == IN_AMP || this == IN_NAME;
	}

	/** True while characters are held back, so the reader must read on before returning any. */
	boolean isBuffering() {
		return this == IN_AMP || this == IN_NAME;
	}

	/** Turns the held leading '&' of output into "&amp;". */
	static void resolvePending(TextBuffer output) {
		String held = output.toString();
		output.clear();
		output.append("&amp;");
		output.append(held.substring(1));
	}

	private static FilterState nextInReference(char c, TextBuffer lookahead, TextBuffer output) {
		// Example: after "&lt" lookahead is "lt", so ';' keeps "&lt;". After "&foo" the ';' gives
		// "&amp;foo;".
		if (c == ';') {
			if (!isEntityName(lookahead.toString())) {
				resolvePending(output);
			}
			lookahead.clear();
			output.append(c);
			return FLUSHING;
		}
		// A second '&' decides the first one, and the new '&' stays last in output as the start of
		// the next sequence, so "&&" gives "&amp;&".
		if (c == '&') {
			resolvePending(output);
			lookahead.clear();
			output.append(c);
			return FLUSHING_WITHIN_AMP;
		}
		// Names stop being held at MAX_NAME_LENGTH: a ninth name character falls through to the
		// end and resolves the '&', as a space does.
		if ((Character.isLetterOrDigit(c) || c == '#') && lookahead.length < MAX_NAME_LENGTH) {
			lookahead.append(c);
			output.append(c);
			return IN_NAME;
		}
		resolvePending(output);
		lookahead.clear();
		output.append(c);
		return FLUSHING;
	}

	private static boolean isEntityName(String name) {
		if (name.equals("amp") || name.equals("lt") || name.equals("gt")
				|| name.equals("quot") || name.equals("apos")) {
			return true;
		}
		return name.matches("#[0-9]+|#x[0-9a-fA-F]+");
	}
}
