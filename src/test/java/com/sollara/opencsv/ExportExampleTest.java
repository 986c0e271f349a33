/*
 * Runs ExportExample end to end against an in-memory H2 database. A six-row query is written with
 * a 30-character limit and must spread over the base file and at least two numbered parts. Each
 * part must hold whole lines, and together the files must reproduce the quoted CSV exactly.
 */
package com.sollara.opencsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportExampleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerAndWholeRowsAreSpreadOverTheFiles() throws Exception {
		String name = new File(folder.getRoot(), "export.csv").getPath();
		ExportExample.main(new String[] { "jdbc:h2:mem:", "SELECT X AS ID, 'row ' || X AS NAME FROM SYSTEM_RANGE(1, 6)",
				name, "30" });

		// CSVWriter quotes every field and ends lines with \n by default, so each line is 12
		// characters and the header plus six rows come to 84, well over 30.
		StringBuilder expected = new StringBuilder("\"ID\",\"NAME\"\n");
		for (int i = 1; i <= 6; i++) {
			expected.append("\"" + i + "\",\"row " + i + "\"\n");
		}
		String first = Files.readString(new File(name).toPath());
		assertTrue(first.startsWith("\"ID\",\"NAME\"\n") && first.endsWith("\n"));
		StringBuilder written = new StringBuilder(first);
		int parts = 0;
		for (File part; (part = new File(name + "." + (parts + 1))).exists(); parts++) {
			String content = Files.readString(part.toPath());
			// Opening with a quote and closing with a newline shows no row was cut across two
			// files.
			assertTrue(content.startsWith("\"") && content.endsWith("\n"));
			written.append(content);
		}
		assertTrue(parts >= 2);
		assertEquals(expected.toString(), written.toString());
	}
}
