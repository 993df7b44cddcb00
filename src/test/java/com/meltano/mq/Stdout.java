/*
 * Swaps System.out for a UTF-8 buffer while body runs, restores it in finally even if body throws,
 * and returns the buffer as text.
 */
package com.meltano.mq;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs code and returns what it printed on System.out. */
public class Stdout {
	public interface Body {
		void run() throws Exception;
	}

	public static String of(Body body) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}
}
