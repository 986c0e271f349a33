/*
 * Writes characters to a file and rolls over to a new file named fileName plus "." and a counter
 * once the running count would pass maxSize. Both write overrides count first through
 * incrementSize, so the switch happens before a chunk is written and the whole chunk goes to the
 * new file. Only the current writer is open, and close and flush act on it alone.
 */
package com.sollara.opencsv;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Utility class that allows to write to a file with a specified max size.
 */
public class SplitFileWriter extends Writer {
	private String fileName;
	private long maxSize;
	private long currentIndex = 0;
	private long currentSize = 0;

	private FileWriter currentFileWriter;


	public SplitFileWriter(String fileName, long maxSize) throws IOException {
		this.fileName = fileName;
		this.maxSize = maxSize;

		currentFileWriter = new FileWriter(fileName);
	}

	@Override
	public void close() throws IOException {
		currentFileWriter.close();
	}

	@Override
	public void flush() throws IOException {
		currentFileWriter.flush();
	}

	@Override
	public void write(String str) throws IOException {
		// Counts UTF-16 chars, not encoded bytes.
		incrementSize(str.length());

		currentFileWriter.write(str);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		incrementSize(len);

		currentFileWriter.write(cbuf, off, len);
	}

	private void incrementSize(int length) throws IOException {
		currentSize += length;

		if (currentSize > maxSize) {
			// close the writer
			currentFileWriter.close();

			// open a new writer
			currentIndex++;
			currentFileWriter = new FileWriter(fileName + "." + currentIndex);
			// The pending chunk goes into the new file, so the count restarts at its length. For
			// example, with maxSize 10, writes of 6 and then 6 reach 12, which opens ".1" holding
			// 6.
			currentSize = length;
		}
	}

}
