/*
 * A two-sheet .xls is built with Apache POI in a temporary folder, and ExcelImport.readXls is run
 * on it while System.out writes into a buffer. The printed text is then compared. From the
 * expected output: the first row of each sheet is skipped, only the first three columns are
 * printed, and text is trimmed. A whole number prints without a fraction, an empty or absent cell
 * prints nothing, and an absent row ends the reading of that sheet.
 */
package delicacy.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readXlsPrintsThreeColumnsOfEachDataRow() throws Exception {
		File f = tmp.newFile("sn.xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream os = new FileOutputStream(f)) {
			HSSFSheet s = wb.createSheet("a");
			s.createRow(0).createCell(0).setCellValue("header");
			HSSFRow r = s.createRow(1);
			// The surrounding spaces are expected to be trimmed, giving "SN-1".
			r.createCell(0).setCellValue(" SN-1 ");
			r.createCell(1).setCellValue(12);
			r.createCell(2).setCellValue("");
			// Column index 3 lies past the three columns that are read, so "col4" never appears in
			// the output.
			r.createCell(3).setCellValue("col4");
			r = s.createRow(2);
			r.createCell(0).setCellValue("SN-2");
			r.createCell(2).setCellValue("after gap");
			s.createRow(3).createCell(0).setCellValue("SN-3");
			// Row 0 of sheet "b" is never created, and the row after it still prints "b0", "b1"
			// and "b2".
			s = wb.createSheet("b");
			r = s.createRow(1);
			for (int j = 0; j < 3; j++)
				r.createCell(j).setCellValue("b" + j);
			// Row 2 is left out here, and the expected output ends at "b2", so this row's text is
			// never printed.
			s.createRow(3).createCell(0).setCellValue("after missing row");
			wb.write(os);
		}
		// The buffer is a UTF-8 PrintStream, and the real System.out is restored in finally. A
		// failing read therefore cannot leave other tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ExcelImport.readXls(f.getPath());
		} finally {
			System.setOut(out);
		}
		// a missing cell is passed over like an empty one, and the sheet is read on
		assertEquals("SN-1\n12\nSN-2\nafter gap\nSN-3\nb0\nb1\nb2\n", buf.toString("UTF-8").replace("\r", ""));
	}
}
