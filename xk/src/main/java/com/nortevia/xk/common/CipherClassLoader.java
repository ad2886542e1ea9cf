/*
 * Defines a class from one byte array given at construction; findClass turns those bytes into a
 * class, or returns null without them.
 */
package com.nortevia.xk.common;

public class CipherClassLoader extends ClassLoader{

	private byte[] mClassData = null;	

	public CipherClassLoader(ClassLoader parent, byte[] classData){
		super( parent );	
		mClassData = classData;
	}
	
	public Class<?> findClass( String name ) {
		 
		if(mClassData != null) {
			return defineClass(name, mClassData, 0, mClassData.length);	
		}
		else {
			return null;
		}
		
	}
}
