/*
 * Copies an InputStream into path/filename through a 4096-byte buffer and returns the File, or
 * null when creating or writing fails. saveStream first gets an empty file from createFile, then
 * copies into it, deleting the partial file if the copy throws. The output stream is closed on
 * both paths.
 */
package com.calvanix.mmirror.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileSaver {
	private int bufferSize = 4096;
	
	public File saveStream(String path, String filename, InputStream input, boolean overWrite) {
		String pathAndName = path + "/" + filename;
		File file = null;
		
		try {
			file = createFile(pathAndName, overWrite);
			if (null == file)
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		byte[] buffer = new byte[bufferSize];
		int c = 0;
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			// read returns -1 at end of stream, which ends the loop.
			while ((c = input.read(buffer)) > 0) {
		    	  output.write(buffer, 0, c);
		    }
		    output.flush();
		} 
		catch (Exception e) {
			e.printStackTrace();
			// A cut copy is no photo: drop it and report the failure.
			file.delete();
			return null;
		}
		finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}
	
	// An existing file is always replaced; the overwrite flag is not consulted here.
	public File createFile(String pathAndName, boolean overWrite) throws IOException {
		File file = new File(pathAndName);
		
		if (file.exists() && !file.delete())
			return null;
		
		// False if the file reappeared after deletion; a missing parent directory throws an
		// IOException, which saveStream catches.
		if (!file.createNewFile()) 
			return null;
		
		return file;
	}
}
