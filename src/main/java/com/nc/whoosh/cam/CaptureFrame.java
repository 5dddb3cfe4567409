/*
 * Exposes the name and byte data held by NamedBlob through final getters, and reports each class
 * load to CalraRel by its class name.
 */
package com.nc.whoosh.cam;

import calrarel.CalraRel;

import unnamed.NamedBlob;

public class CaptureFrame extends NamedBlob {
	static { CalraRel.classLoaded("com.nc.whoosh.cam.CaptureFrame"); } 
	public final String getName() { return name; }
	public final byte[] getData() { return data; }

		public static void staticClinitSuperClone() { CalraRel.classLoaded("com.nc.whoosh.cam.CaptureFrame"); } 
	
	public static void staticSuperCleaningRoutine() {} 
}
