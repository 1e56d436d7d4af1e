package com.me.opstor.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a support file (a message, an exception trace, a device's output) for a failed device
 * request: <temporary directory>/opstor-support/<name>.txt, started afresh for each writer.
 */
public class SANWriter {

	private final File file;

	public SANWriter(String name) throws IOException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "opstor-support");
		dir.mkdirs();
		file = new File(dir, name + ".txt");
		new FileWriter(file).close();
	}

	public void writeMsgInfoFile(String msg) throws IOException {
		append("Message:\n" + msg + "\n");
	}

	/** Writes the exception's stack trace; nothing for null. */
	public void writeExceptionTraceIntoFile(Exception e) throws IOException {
		if (e != null) {
			try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
				pw.println("Exception:");
				e.printStackTrace(pw);
			}
		}
	}

	public void writeOutputIntoFile(String output) throws IOException {
		append("Output:\n" + output + "\n");
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}

	private void append(String text) throws IOException {
		try (FileWriter fw = new FileWriter(file, true)) {
			fw.write(text);
		}
	}
}
