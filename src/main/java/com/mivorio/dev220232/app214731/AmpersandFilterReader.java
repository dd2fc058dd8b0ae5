/*
 * Passes characters from a wrapped Reader through a FilterState machine, one character at a time.
 * Each state can hold characters in the lookahead buffer and queue characters to emit in the
 * output buffer. The single-character read returns queued output before it reads more input. The
 * array read calls that single-character read repeatedly.
 */
package com.mivorio.dev220232.app214731;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class AmpersandFilterReader extends FilterReader {

	private FilterState state;
	private TextBuffer lookahead;
	private TextBuffer output;

	public AmpersandFilterReader(Reader in) {
		super(in);
		this.state = FilterState.NORMAL;
		this.lookahead = new TextBuffer(32);
		this.output = new TextBuffer(32);
	}

	/**
	 * Loops until it has a character to return: a flushing state hands out queued output first,
	 * otherwise one input character advances the state; while the new state is buffering or
	 * flushing, the raw character is held back and the loop runs again.
	 */
	public final int read() throws IOException {
		int read;
		do {
			if (state == FilterState.FLUSHING_WITHIN_AMP) {
				if (output.length == 1) {
					if (output.peek() != '&') {
						return output.removeFirst();
					}
					// A lone '&' left in output is not returned here; it stays queued, and the
					// next input character is handled by IN_AMP.
					state = FilterState.IN_AMP;
				} else {
                    if (output.length > 0)
                        return output.removeFirst();
					state = FilterState.NORMAL;
				}
			} else if (state == FilterState.FLUSHING) {
				if (output.length > 0)
					return output.removeFirst();
				state = FilterState.NORMAL;
			}

            read = in.read();
            FilterState newState;
            if (read != -1) {
                newState = state.next((char) read, lookahead, output);
            } else {
                // At end of input a pending state is resolved into output, so the later passes
                // flush that text before -1 is finally returned.
                if (state.isPending()) {
                    FilterState.resolvePending(output);
                }

                newState = (output.length > 0 ? FilterState.FLUSHING : FilterState.NORMAL);
            }
            state = newState;
        } while (state == FilterState.FLUSHING ||
                state == FilterState.FLUSHING_WITHIN_AMP
                || state.isBuffering() );
        return read;
    }

	public final int read(char cbuf[], int off, int len) throws IOException {
		int i;
		int j;
		for (i = off; i < off + len; i++) {
			j = read();
			if (j == -1) {
				break;
			}
			cbuf[i] = (char) j;
		}
		// Returns how many characters were stored, or -1 when none were, for example when the
		// stream was already at its end.
		j = i - off;
		i = -1;
		if (j > 0) {
			i = j;
		}
		return i;
	}
}
