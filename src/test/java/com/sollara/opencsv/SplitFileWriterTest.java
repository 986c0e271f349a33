/*
 * Checks that SplitFileWriter moves to the next numbered file whenever a write would push the
 * current file past its maximum size, while a write that lands exactly on the limit stays.
 */
package com.sollara.opencsv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitFileWriterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void chunkThatWouldPassMaxSizeStartsTheNextFile() throws IOException {
		String name = new File(folder.getRoot(), "out.csv").getPath();
		try (SplitFileWriter writer = new SplitFileWriter(name, 100)) {
			writer.write("a".repeat(90));
			// Offset 1 skips the leading x: 90 + 20 = 110 exceeds 100, so the b's open out.csv.1.
			writer.write(("x" + "b".repeat(20)).toCharArray(), 1, 20);
			// The trailing x is excluded: 20 + 80 = 100 fits exactly, so "d" then makes 101 and
			// opens out.csv.2.
			writer.write(("c".repeat(80) + "x").toCharArray(), 0, 80);
			writer.write("d");
		}
		assertEquals("a".repeat(90), Files.readString(Path.of(name)));
		assertEquals("b".repeat(20) + "c".repeat(80), Files.readString(Path.of(name + ".1")));
		assertEquals("d", Files.readString(Path.of(name + ".2")));
	}
}
