/*
 * Deserialises JSON text, or a UTF-8 file, into an object of the Type given at construction, using
 * Gson. Each parse call builds a fresh Gson with the current date pattern, plus the type adapter
 * registered for that same Type when one is set. Changes made through the setters therefore apply
 * to every later call.
 */
package it.eng.bms.android.libs.utilities;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class JsonUtils<T>  {
	private Type clazz;
	/**
	 * Gson date format used for Date fields; the second constructor or setDatePattern replaces it.
	 */
	private String datePattern="yyyy-MM-dd HH:mm:ss";
	public JsonUtils(Type clazz) {
		this.clazz=clazz;
	}
	private TypeAdapter<T> typeAdapter;
	
	public TypeAdapter<T> getTypeAdapter() {
		return typeAdapter;
	}

	public JsonUtils<T> setTypeAdapter(TypeAdapter<T> typeAdapter) {
		this.typeAdapter = typeAdapter;
		return this;
	}

	public JsonUtils(Type clazz, String datePattern) {
		this.datePattern=datePattern;
		this.clazz=clazz;
	}
	
	public T parse(String s)
	{
		// Logs through android Log directly, so the raw text is written even when Logger is in
		// PRODUCTION mode.
		Log.d("EngTask Raw result", s);
		GsonBuilder gsonBuilder = new GsonBuilder();
		if (typeAdapter!=null)
		{
			gsonBuilder.setDateFormat(datePattern).registerTypeAdapter(clazz, typeAdapter);
		}
		else
		{
			gsonBuilder.setDateFormat(datePattern); 
		}
		Gson gson = gsonBuilder.create();
		try {
		// Gson syntax errors reach the caller unchanged.
		return gson.fromJson(s, clazz);
		} catch (com.google.gson.JsonSyntaxException exception) {
			throw exception;
		}
	}
	
	public T parse(File f) throws JsonSyntaxException
	    {
		    GsonBuilder gsonBuilder = new GsonBuilder();
			if (typeAdapter!=null)
			{
			    gsonBuilder.setDateFormat(datePattern).registerTypeAdapter(clazz, typeAdapter);
			}
			else
			{
				gsonBuilder.setDateFormat(datePattern); 
			}
			Gson gson = gsonBuilder.create();
	        FileInputStream fis = null;
	        try {
	            // A missing file is only printed: fis stays null, and the method returns null
	            // instead of throwing.
	            fis = new FileInputStream(f);
	        } catch (FileNotFoundException fnfe) {
	        	fnfe.printStackTrace();
	        }

	        if (fis != null) {  
                try {                  	
						return gson.fromJson(new InputStreamReader(fis, 
								Charset.forName("UTF-8")),clazz);
					
                } catch (JsonSyntaxException e) {
                	e.printStackTrace();
                	throw e;
                } finally {
                	// The file stream is closed both on success and on a syntax error.
                	try {
                		fis.close();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
            } 
	        return null;
	    }
	
	public JsonUtils<T> setDatePattern(String datePattern) {
			this.datePattern = datePattern;
			return this;
	}
}
