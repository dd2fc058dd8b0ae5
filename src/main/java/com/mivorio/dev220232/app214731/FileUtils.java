package com.mivorio.dev220232.app214731;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	public static boolean fileExists(String path) {
		boolean status = false;
		if ( (path != null) && (path.length() > 0) ) {
			String newPath = path.replaceFirst("file://", "/");
			File file = new File(newPath);
			if (file.exists())
				status = true;
		}
		return status;
	}
	
	/**
	 * Open a stream of size up to specified limit.
	 * 
	 * @param path Path to open stream to contents of.
	 * @param limit Limit of bytes to read. Zero (0) implies no limit.
	 * @return Stream positioned at start of contents.
	 */
	static ByteArrayInputStream openLimitedStream(String path, int limit) {
		// A null path returns null. IO failures leave as an undeclared checked exception through
		// sneakyThrow.
		ByteArrayInputStream inputStream = null;
		if (path != null) {
			InputStream in = null;
			try {
				in = new FileInputStream(path);
				byte[] contents = readLimited(in, limit);
				inputStream = new ByteArrayInputStream(contents);
			} catch (IOException e) {
				throw sneakyThrow(e);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						// a failed close leaves nothing to clean up
					}
			}
		}
		return inputStream;
		
	}
	
    /**
     * Read an InputStream to the end or up the specified limit.
     * 
     * @param in Stream to read.
     * @param limit Limit of bytes to read or zero (0) implies no limit.
     * @return Byte array containing read bytes.
     */
    private static byte[] readLimited(InputStream in, int limit) throws IOException {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	byte buf[] = new byte[8192];
    		while (true) {
    			int numRead = in.read(buf);
    			if (numRead == -1)
    				break;
    			out.write(buf, 0, (limit > 0) ? Math.min(numRead, limit - out.size()) : numRead);

            	//break if limit reached
            	if ( (limit > 0) && (out.size() >= limit) )
            		break;
    		}
    	return out.toByteArray();
    }
	
	public static boolean isFileUrl(String path) {
		boolean status = false;
		// The length above 4 guarantees that substring(0, 5) is in range. The prefix check ignores
		// case.
		if ( (path != null) && (path.length() > 4) ) {
			status = ("file:".equalsIgnoreCase(path.substring(0, 5)));
		}
		return status;
	}

	/**
	 * Convert relative path to a full path using reference.
	 * 
	 * @param path Relative path.
	 * @param ref Reference for resolving relative path.
	 * @return Full path.
	 */
	public static String resolvePath(String path, String ref) {
		// File URLs come back unchanged. Otherwise the path joins the directory of ref. For
		// example, ref "/a/b.m3u" with "c.mp3" gives "/a/c.mp3". A ref with no separator after
		// index 0, or a null ref, gives "".
		String fullPath = "";
		if (path != null) {
			if (isFileUrl(path)) {
				fullPath = path;
			} else {
				String dir = "";
				if (ref != null) {
					int index = ref.lastIndexOf(File.separator);
					if (index > 0)
						dir = ref.substring(0, index - 0);
				}
				if ( (dir != null) && (dir.length() > 0) )
					fullPath = dir + File.separator + path;
			}
		}
		return fullPath;
	}
	
	public static boolean isExternalStorageWritable() {
		boolean status = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			status = true;
		return status;
	}

	public static boolean isExternalStorageReadable() {
		boolean status = false;
		String state = Environment.getExternalStorageState();
		// Counts a read-only mount as readable but not writable.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			status = true;
		return status;
	}	

	/**
	 * Ensure a file path has a trailing forward slash ('/'). If the file string supplied
	 * is null then a string containing a single forward slash is returned.
	 * 
	 * @param file File to append trailing separator to.
	 * @return String containing file passed with trailing separators appended.
	 */
    public static String ensureTrailingSeparator(String file) {
    	String fileWithSeparatorAppended = null;
    	if (file != null) {
        	// For an empty string both sides are -1, so "" comes back without a separator.
        	if (file.lastIndexOf(File.separatorChar) == file.length()-1) {
        		fileWithSeparatorAppended = file;
        	} else {
        		fileWithSeparatorAppended = file + File.separator;
        	}
    	} else {
    		fileWithSeparatorAppended = File.separator;
    	}
    	
    	return fileWithSeparatorAppended;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original checked exception is thrown as is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
	
}
