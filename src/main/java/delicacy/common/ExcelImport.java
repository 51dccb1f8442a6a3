/*
 * Reads every sheet of an .xls workbook with Apache POI and prints the trimmed text of each
 * non-empty cell in the first three columns. Failure notes per cell collect in a buffer built for
 * each sheet, using one-based row and column numbers. Exceptions inside a sheet are caught, so the
 * next sheet still runs.
 */
package delicacy.common;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * excel导入
 * 
 */
public class ExcelImport {

	public static void readXls(String filePath) throws IOException
	{
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(filePath));
		int count = workbook.getNumberOfSheets();
        for (int m = 0; m < count; m++) {
           HSSFSheet sheet = workbook.getSheetAt(m);
           try {
        	   StringBuilder sBuffer = new StringBuilder();
        	   int columnCount = 3;//列数
        	   boolean hasNext = true;
        	   // Row index 1 is the second row, so the first row is skipped. The walk stops at the
        	   // first absent row, so rows after a gap are not read.
        	   for (int i = 1; hasNext; i++) {
        		   HSSFRow row = sheet.getRow(i);
        		   if (row == null) {
        			   hasNext = false;
        			   break;
        		   }
        		   for (int j = 0; j < columnCount; j++) {
        			   HSSFCell cell = row.getCell(j);
        			   // A missing cell is skipped like an empty one.
        			   if (cell == null) continue;
        			   // Forcing the string type makes toString give the cell's text whatever type
        			   // the cell held.
        			   cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        			   if(cell.toString()!=null&&!cell.toString().equals("")){
        				   try {					    	
        					   System.out.println(cell.toString().trim());	   		
        				   }
        				   catch (Exception e) {
        					   sBuffer.append("第").append(i+1).append("行，第").append(j+1).append("列导入失败</br>");			
        				   }
        			   }
        		   }
        	   }
           } catch (Exception e) {           
           }
           if (sheet == null) {
              break;
           }
        }


	}

	public static void main(String[] args) throws IOException  
	{
		String filePath = "D:/sn.xls";
		readXls(filePath);
	}

}
