/*
 * Holds static shared content items that other screens pass around, such as ToolsFragment sending
 * these as the RESOURCEKEY extra. Each TextVideo gets a numeric id, a title, a string resource for
 * its body, and two string arrays of equal length in each entry here (1, 9 and 1 elements), where
 * the second array labels the matching element of the first.
 */
package org.zaldezo.pe.classes;

import org.zaldezo.pe.R;

public class ContentResources {

	public static TextVideo explanation_of_pe_therapy = 
			new TextVideo(6666661, "Explanation of PE Therapy", 
				 R.string.explanation_of_pe_therapy_content,
				new String[] {"ef3zz9G6-k4"},
				new String[] {"View"});
	
	/**
	 * The nine labels pair one-to-one, by index, with the nine strings before them, starting with
	 * "View All".
	 */
	public static TextVideo common_reactions_to_trauma = 
			new TextVideo(6666662, "Common Reactions to Trauma", 
				 R.string.common_reactions_content,
				new String[] {"Y2kvpu7j9kE", "qLnL-iRgNDQ", "3DZCaKW3ozA", "t_oXpNJb5fQ", "IOc8MC6MgIE", "tUmqAHzqe-Q", "MbbPYxTNwG4", "P7x68vsmxOo", "zP1MjDR16ks"},
				new String[] {"View All", "Fear and Anxiety", "Re-Experiencing and Avoiding", "Increased Arousal", "Irritability and Anger", "Guilt and Shame", "Trust and Intimacy", "Alcohol and Drugs", "Summary"});
	
	public static TextVideo breathing_retrainer = 
			new TextVideo(6666663, "Breathing Retrainer", 
				 R.string.breathing_retrainer_learn_content,
				new String[] {"iAhxU7lADlc"},
				new String[] {"Summary"});
	
	// homework
	public static HomeworkAssignment listen_to_entire_recording = new HomeworkAssignment(6666664, "Listen to Entire Session Recording");
	/**
	 * Homework items are built with only an id and a title, so their type and assignment id keep
	 * their defaults.
	 */
	public static HomeworkAssignment listen_to_imaginal_recording = new HomeworkAssignment(6666665, "Listen to Imaginal Exposure");

}
