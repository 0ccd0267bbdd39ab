package com.jaltatia.panther.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

/**
 *
 * This class maintains the sequence of the properties.
 *
 */
public class JaltatiaProperties extends Properties {
	
	/**
	 * Defnition of method put(Object key, Object value) of Properties
	 */	
	public synchronized Object put(Object key, Object value)
	{
		// Each line is kept in list as "key=value" in file order so store writes properties back
		// in the order they were read.
		if(value != null){
				if(super.containsKey(key.toString())){
					int index = -1;
					for(int i=0;i<list.size();i++){
						String entry = list.get(i);
						// Finds the existing line by prefix so an update keeps the key in its
						// original position.
						if(entry.startsWith(key.toString()+"=")){
							index = i;
							break;
						}		
					}
					if(index != -1){
						list.remove(index);
						list.add(index,key.toString()+"="+value.toString());
					}
				}else {
					list.add(key.toString()+"="+value.toString());
				}
		} else {
				// A null value stores the key itself as a raw line, used for comment lines; the
				// map holds the string "null" because Properties rejects null values.
				if(!super.containsKey(key.toString())){	
					String entry = (String)key;
					list.add(entry);
				}
				value = new String("null");
		}
		return super.put(key, value);
	}

	/**
	 * Defnition of method store(OutputStream out, String header) of Properties
	 */
	public synchronized void store(OutputStream out, String header) throws IOException
    {
		
		Iterator<String> iterator = list.iterator();	
		// Only works with a FileOutputStream; any other stream type throws ClassCastException. The
		// header is not written.
		PrintStream printStream = new PrintStream((FileOutputStream) out);
		while(iterator.hasNext()){
			String line = iterator.next();
			printStream.println(line);
		}	
		printStream.close();
		out.close();
	}

	LinkedList<String> list = new LinkedList<String>();
	
	public void load(FileInputStream fileInputStream) {
		BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));   
		String line = null;
		try {
			while((line = br.readLine()) != null){
				/*
				 * If the property start with '#', just push the string to list and continue 
				 */ 
				if(line.startsWith("#")){
					put(line, null);
					continue;
				}
				/*
				 *  Check if the line contains '=' and store the key value pairs
				 * in this properties object  
				 */
				int index = line.indexOf("=");
				// Lines without '=' and lines that are not comments, such as blank lines, are
				// dropped and not written back by store.
				if(index > -1){
					String varName = line.substring(0, index).trim();
					String varValue = line.substring(index + 1, line.length()).trim();
					
					/* 
					 * Lines with an empty var name are skipped 
					 */
					if (varName == null || varName.equals("")) {
						continue;
					}
					
					if (varValue == null) {
						varValue = "";
					}

					put(varName,varValue);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
