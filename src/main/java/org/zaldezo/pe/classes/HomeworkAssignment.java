/*
 * Serializable record of a homework assignment with its list of completions. Each completion
 * stores start and end times, pre, post and peak values that default to -1, and optional photo
 * bytes. Both constructors create an empty completions list, so callers can add to it without a
 * null check.
 */
package org.zaldezo.pe.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeworkAssignment implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps stored serialized objects readable across recompiles as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 0;

	public int objectID = 0;
	public String titleText = "";
	
	public String assignmentType = "";
	/**
	 * Stays -1 until setAssignmentID is called.
	 */
	public int assignmentID = -1;
	public ArrayList<AssignmentCompletion> completions = null;
	
	/**
	 * Being a non-static inner class, each completion holds a reference to its enclosing
	 * assignment, which is serialized along with it.
	 */
	public class AssignmentCompletion implements Serializable {
		
		private static final long serialVersionUID = 6306101822194786305L;
		
		public long startdate = 0;
		public long enddate = 0;
		/**
		 * -1 marks a value that was never recorded; the same holds for postvalue and peakvalue.
		 */
		public int prevalue = -1;
		public int postvalue = -1;
		public int peakvalue = -1;
		
		/**
		 * Stays null when no photo was attached; it has no getter or setter.
		 */
		public byte[] photo = null;
		
		public long getStartdate() {
			return startdate;
		}
		public void setStartdate(long startdate) {
			this.startdate = startdate;
		}
		public long getEnddate() {
			return enddate;
		}
		public void setEnddate(long enddate) {
			this.enddate = enddate;
		}
		public int getPrevalue() {
			return prevalue;
		}
		public void setPrevalue(int prevalue) {
			this.prevalue = prevalue;
		}
		public int getPostvalue() {
			return postvalue;
		}
		public void setPostvalue(int postvalue) {
			this.postvalue = postvalue;
		}
		public int getPeakvalue() {
			return peakvalue;
		}
		public void setPeakvalue(int peakvalue) {
			this.peakvalue = peakvalue;
		}
		
	}
	
	/**
	 * Leaves objectID at 0 and the title empty, for callers that fill the fields in later.
	 */
	public HomeworkAssignment(){
		completions = new ArrayList<AssignmentCompletion>();
	}
	
	public HomeworkAssignment(int objectID, String titleText){
		this.objectID = objectID;
		this.titleText = titleText;
		completions = new ArrayList<AssignmentCompletion>();
	}

	public String getAssignmentType() {
		return assignmentType;
	}

	public void setAssignmentType(String assignmentType) {
		this.assignmentType = assignmentType;
	}

	public int getAssignmentID() {
		return assignmentID;
	}

	public void setAssignmentID(int assignmentID) {
		this.assignmentID = assignmentID;
	}

	public int getObjectID() {
		return objectID;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}
}
