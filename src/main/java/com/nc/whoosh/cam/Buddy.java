/*
 * Exposes the name and count held by NamedCount through final getters, returning count as the id,
 * and reports each class load to CalraRel.
 */
package com.nc.whoosh.cam;

import calrarel.CalraRel;

import unnamed.NamedCount;

public class Buddy extends NamedCount {
	static { CalraRel.classLoaded("com.nc.whoosh.cam.Buddy"); } 
	public final String getName() { return name; }
	public final int getId() { return count; }

		public static void staticClinitSuperClone() { CalraRel.classLoaded("com.nc.whoosh.cam.Buddy"); } 
	
	public static void staticSuperCleaningRoutine() {} 
}
