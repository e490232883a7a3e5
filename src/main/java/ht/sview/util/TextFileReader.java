/*
 * Reads a whole text file into one string with line breaks dropped, so lines run together. On any
 * exception it prints the trace and returns what was read so far, or "" if opening failed.
 */
package ht.sview.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TextFileReader {
	public static String readTextFile(File file){
		StringBuilder text = new StringBuilder();   
		BufferedReader br = null;
		try {      
			br = new BufferedReader(new FileReader(file));      
			String line;      
			while ((line = br.readLine()) != null) {        
				text.append(line);                
			}   
			br.close();
		} catch (Exception e) {      
			e.printStackTrace();   
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return text.toString();
	}

}
