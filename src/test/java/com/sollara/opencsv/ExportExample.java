package com.sollara.opencsv;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.opencsv.CSVWriter;
import com.sollara.EnvironmentUtils;

/**
 * Example caller of the library: prints the host resource figures, then writes the result of a
 * query as CSV into files of a given max size.
 */
public class ExportExample {

	/**
	 * Runs the example.
	 * 
	 * @param args
	 *            JDBC URL, SQL query, output file name and the max size of each file in characters.
	 * @throws Exception
	 */
	public static void main(final String[] args) throws Exception {
		System.out.println("OS MXBean available: " + EnvironmentUtils.isOperatingSystemMXBeanAvailable());
		System.out.println("Processors: " + EnvironmentUtils.getAvailableProcessors());
		System.out.println("Total physical memory: " + EnvironmentUtils.getTotalPhysicalMemorySize());
		System.out.println("Free physical memory: " + EnvironmentUtils.getFreePhysicalMemorySize());
		System.out.println("Committed virtual memory: " + EnvironmentUtils.getCommittedVirtualMemorySize());
		System.out.println("Process CPU load: " + EnvironmentUtils.getProcessCpuLoad());

		String fileName = args[2];
		// Parts left by an earlier run would otherwise be listed below as written by this one.
		for (int i = 1; new File(fileName + "." + i).delete(); i++) {
		}

		ResultSetHelperService helper = new ResultSetHelperService();
		try (Connection connection = DriverManager.getConnection(args[0]);
				ResultSet rs = connection.createStatement().executeQuery(args[1]);
				CSVWriter csv = new CSVWriter(new SplitFileWriter(fileName, Long.parseLong(args[3])))) {
			csv.writeNext(helper.getColumnNames(rs));
			while (rs.next()) {
				csv.writeNext(helper.getColumnValues(rs));
			}
		}

		System.out.println("Wrote " + fileName);
		for (int i = 1; new File(fileName + "." + i).exists(); i++) {
			System.out.println("Wrote " + fileName + "." + i);
		}
	}
}
