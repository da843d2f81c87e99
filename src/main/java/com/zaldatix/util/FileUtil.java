package com.zaldatix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Singleton created at class load, so the storage state is read once and later mount changes are
 * not seen.
 */
public class FileUtil {

	private static FileUtil instance = new FileUtil();
	private	boolean	mExternalStorageAvailable	=	false;
	private	boolean	mExternalStorageWriteable	=	false;
	private Context mContext;
	private File rootDir = null;
	
	private FileUtil(){
		readExternalStorageState();
	}
	
	public static FileUtil getInstance(){
		return instance;
	}
	
	public void setContext(Context context){
		this.mContext = context;
	}
	
	/**
	 * Writeable is only ever true when available is also true.
	 */
	private	void	readExternalStorageState()	{
		String state = Environment.getExternalStorageState();
		if  (Environment.MEDIA_MOUNTED.equals(state))	{
			mExternalStorageWriteable	=	true;
			mExternalStorageAvailable	=	true;
		}else	if	(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))	{
			mExternalStorageAvailable	=	true;
			mExternalStorageWriteable	=	false;
		}	else	{
			//	Something	else	is	wrong.	It	may	be	one	of	many	other	states,	but	all	we	need	to	know	is	we	can	neither	read	nor	write
			mExternalStorageWriteable	=	false;
			mExternalStorageAvailable	=	false;
		}
	}

	/**
	 * Also stores the root in rootDir, which cleanUp relies on, and returns it with a trailing "/".
	 * With packageName empty the path ends in ".zaldatix//", and the older ".zaldatix.ly.appt.oldify"
	 * layout is the one migrated.
	 */
	public String getRootPath(){
		String packageName = "";
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			rootDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.zaldatix/" + packageName + "/");
		}else{
			rootDir = new File("/tmp/.zaldatix/" + packageName + "/");
		}
		if (!rootDir.exists()){
			rootDir.mkdirs();
		}
		
		// Move data from an older directory layout into the root
		File oldifyFile = null;
		if(packageName.equals("")){
			oldifyFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.zaldatix.ly.appt.oldify/");
		}else if(packageName.equals("ly.appt.fatify")){
			oldifyFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.zaldatix.ly.appt.fatify/");
		}
		
		// This runs on every call while the old directory exists. Errors are swallowed, so files
		// not yet moved are retried on the next call.
		if(oldifyFile != null && oldifyFile.exists()){
			try {
				copyAndDeleteDirectory(oldifyFile, rootDir);
			} catch (Exception e) {
			}
		}
		
		return rootDir.getAbsolutePath() + "/";
	}
	
	public void createFilePath(){
		File root = new File(getRootPath());
		root.mkdirs();
		File data = new File(root, "faces");
		data.mkdir();
			// Deleted and rewritten on every call.
			File orgSample = new File(data, "/sample.txt");
			if (orgSample.exists()){
				orgSample.delete();
			}
			// A point count followed by that many "x y" pairs
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(orgSample));
				// Writes the count 10, then ten lines such as "0.39375 0.564583", since
				// print(double) drops trailing zeros.
				out.print(10);
				out.println();
				out.print(0.393750);
				out.print(" ");
				out.print(0.564583);
				out.println();
				out.print(0.585417);
				out.print(" ");
				out.print(0.572917);
				out.println();
				out.print(0.501042);
				out.print(" ");
				out.print(0.366667);
				out.println();
				out.print(0.434008);
				out.print(" ");
				out.print(0.362866);
				out.println();
				out.print(0.568075);
				out.print(" ");
				out.print(0.370467);
				out.println();
				out.print(0.278836);
				out.print(" ");
				out.print(0.558068);
				out.println();
				out.print(0.700331);
				out.print(" ");
				out.print(0.579432);
				out.println();
				out.print(0.508643);
				out.print(" ");
				out.print(0.232600);
				out.println();
				out.print(0.470523);
				out.print(" ");
				out.print(0.904900);
				out.println();
				out.print(0.489583);
				out.print(" ");
				out.print(0.568750);
				out.println();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) out.close();
			}
		File org = new File(data, "org");
		org.mkdir();
		File thumb = new File(data, "thumb");
		thumb.mkdir();
		File thumbUltra = new File(data, "thumbUltra");
		thumbUltra.mkdir();
		File wig = new File(data, "wig");
		wig.mkdir();
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	public void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	
	    fileOrDirectory.delete();
	}
	
	public void copyAndDeleteDirectory(File sourceLocation , File targetLocation)
	        throws IOException {
	    if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists())
	            targetLocation.mkdir();
	        
	        String[] children = sourceLocation.list();
	        for (int i=0; i<children.length; i++) {
	            copyAndDeleteDirectory(new File(sourceLocation, children[i]),
	                    new File(targetLocation, children[i]));
	        }
	    } else {
	
	        try (InputStream in = new FileInputStream(sourceLocation);
	                OutputStream out = new FileOutputStream(targetLocation)) {
	            // Copy the bits from input stream to output stream
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of stream, which ends the loop.
	            while ((len = in.read(buf)) > 0){
	            	out.write(buf, 0, len);
	            }
	        }
	        // Each source file is removed only after its copy is closed, and source directories
	        // are kept.
	        sourceLocation.delete();
	    }
	}
	
	public void copyDirectory(File sourceLocation , File targetLocation)
	        throws IOException {
	    if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists())
	            targetLocation.mkdir();
	        
	        String[] children = sourceLocation.list();
	        for (int i=0; i<children.length; i++) {
	            copyDirectory(new File(sourceLocation, children[i]),
	                    new File(targetLocation, children[i]));
	        }
	    } else {
	
	        try (InputStream in = new FileInputStream(sourceLocation);
	                OutputStream out = new FileOutputStream(targetLocation)) {
	            // Copy the bits from input stream to output stream
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0){
	            	out.write(buf, 0, len);
	            }
	        }
	    }
	}
	
	/**
	 * Requires getRootPath to have run first, because rootDir is only set there. folderName is
	 * appended with no separator, so it must start with "/". Only direct children are deleted, and
	 * File.delete leaves non-empty subdirectories in place.
	 */
	public void cleanUp(String folderName){
		File fileFolder = new File(rootDir.getAbsolutePath() + folderName);
		try {
			if (fileFolder != null && fileFolder.isDirectory())
		    {
		        String[] children = fileFolder.list();
		        for (int i = 0; i < children.length; i++)
		        {
		            new File(fileFolder, children[i]).delete();
		        }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete(String filePath)
	{
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
