/*
 * Recursive file helpers built on java.io.File: copying a file or a folder tree, creating a file
 * along with any missing parent folders, and deleting a tree.
 */
package com.valnofen.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * A missing source is skipped without error; each child of a folder goes to toPath/childName,
	 * so the tree shape is rebuilt under toPath.
	 */
	public static void copyFile(File file, String toPath)throws IOException{
		if(file.exists()){
			if(file.isDirectory()){
				File[] childs = file.listFiles();
				for(File child :childs){
					copyFile(child, toPath+"/"+child.getName());
				}
			}else{
				File toFile = new File(toPath);
				copyOnlyFile(file, toFile);
			}
			
		}
	}
	
	public static boolean createFile(File file) throws IOException{
		boolean isSucceed = true;
		File fParent = file.getParentFile();
		// A path with no parent gives a null fParent and needs no folders.
		if(fParent != null && !fParent.exists()){
			isSucceed = fParent.mkdirs();
		}
		if(isSucceed){
			// createNewFile gives false when the file already exists, so an existing path reports
			// failure.
			isSucceed  = file.createNewFile();
		}
		return isSucceed;
	}
	
	/**
	 * Children are deleted first because a folder must be empty before it can be deleted; one
	 * failure does not stop the rest, it only turns the result false.
	 */
	public static boolean deleteFile(File delete){
		boolean isSucceed = true;
		if(delete.isDirectory()){
			File childs[] = delete.listFiles();
			for(File child : childs){
				if(!deleteFile(child)){
					isSucceed = false;
				}
			}
		}
		if(!delete.delete()){
			isSucceed = false;
		}
		return isSucceed;
	}
	
	private static boolean copyOnlyFile(File in, File out)
			throws IOException {
		boolean isSucceed = true;
		// An existing target is not recreated; FileOutputStream then truncates and overwrites it.
		if(!out.exists()){
			isSucceed = createFile(out);
		}
		
	    if(isSucceed){
	    	final int buffSize = 1024;	    			
	    	byte[] buffer = new byte[buffSize];
	        BufferedInputStream is = null;  
	        BufferedOutputStream os = null;
	        try {
	        	is = new BufferedInputStream(new FileInputStream(in));
				os = new BufferedOutputStream(new FileOutputStream(out));
				int outcount = 0;
				while ((outcount = is.read(buffer)) != -1) {
				    os.write(buffer, 0, outcount);
				}
	        } finally {
	            if (is != null)
	                is.close();
	            if (os != null)
	                os.close();
	        }
	    }
	    return isSucceed;
	}
	
}
