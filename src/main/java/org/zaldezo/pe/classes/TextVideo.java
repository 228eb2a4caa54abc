/*
 * Serializable holder pairing a title and text resource ID with two string arrays for video IDs
 * and titles; the constructor stores the given array references.
 */
package org.zaldezo.pe.classes;

import java.io.Serializable;

public class TextVideo implements Serializable 
{
	private static final long serialVersionUID = 0L;
	public int objectID = 0;
	public String titleText = "";
	public int textResourceID = 0;
	public String[] videoResourceIDs = null;
	public String[] videoResourceTitles = null;
	
	public TextVideo(int _objectID, String _titleText, int _textResourceID, String[] _videoResourceIDs, String[] _videoResourceTitles) {
		objectID = _objectID;
		titleText = _titleText;
		textResourceID = _textResourceID;
		videoResourceIDs = _videoResourceIDs;
		videoResourceTitles = _videoResourceTitles;
	}
}
