/*
 * Holds an ID with session and section numbers, each -1 until set.
 */
package org.zaldezo.pe.classes;

public class Session {
	public int SID = -1;
	public int SessionNumber = -1;
	public int SectionNumber = -1;
	
	public Session()
	{
		
	}
}
