/*
 * Tests DatabaseHelper directly, on a new instance per test that is also placed in Global.
 * Assignment lists are compared as comma-joined AssignmentType hash codes, because
 * getHomeworkReport gives each type as that number while the table column holds the enum name. The
 * tests cover that storage form and the reuse of existing rows by getAssignmentID. They also cover
 * the five sessions and bare standing homework left by clearAllUserData, and the fresh homework
 * given to a split session.
 */
package org.zaldezo.pe.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.zaldezo.pe.AppTest;
import org.zaldezo.pe.classes.Global.AssignmentType;

public class DatabaseHelperTest extends AppTest {

	private DatabaseHelper db;

	@Before
	public void open() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Set as well so any code that reaches the helper through Global uses this same instance.
		Global.databaseHelper = db;
	}

	/** The types of the session's assignments, as "hashCode" strings, in order. */
	private String types(int session, int section) {
		String types = "";
		for (HomeworkAssignment a : db.getHomeworkReport(session, section))
			types += a.assignmentType + ",";
		return types;
	}

	private static String hashes(AssignmentType... types) {
		// Builds the same trailing-comma form as types(). For example, VIDEO then BREATHE gives
		// VIDEO's hash, a comma, BREATHE's hash and a comma, so two lists match only with the same
		// types in the same order.
		String hashes = "";
		for (AssignmentType type : types)
			hashes += type.hashCode() + ",";
		return hashes;
	}

	@Test
	public void typeIsStoredByNameAndReadAsHashCode() {
		// The hash passed in is looked up, but the raw query below shows the row stores the name
		// BREATHE.
		int id = db.getAssignmentID(1, 0, AssignmentType.BREATHE.hashCode());
		Cursor c = db.getReadableDatabase().rawQuery("SELECT type FROM assignments WHERE _id = ?", new String[] {"" + id});
		c.moveToFirst();
		assertEquals("BREATHE", c.getString(0));
		c.close();
		// Session 1 already lists BREATHE among its three types, so the lookup above found that
		// row and added none.
		assertEquals(hashes(AssignmentType.VIDEO, AssignmentType.BREATHE, AssignmentType.LISTENENTIRE), types(1, 0));
	}

	@Test
	public void getAssignmentIDCreatesOnceThenReturnsTheSameId() {
		int id = db.getAssignmentID(3, 0, AssignmentType.VIDEO.hashCode());
		assertEquals(id, db.getAssignmentID(3, 0, AssignmentType.VIDEO.hashCode()));
		// Session 3 starts without VIDEO. The first call appends it, and the second returns the
		// same id instead of adding a second row.
		assertEquals(hashes(AssignmentType.BREATHE, AssignmentType.LISTENENTIRE, AssignmentType.LISTENIMAGINAL,
				AssignmentType.VIDEO), types(3, 0));
	}

	@Test
	public void clearAllUserDataRestoresTheFirstSessions() {
		db.insertNewSession(6, 0);
		db.insertInvivo("Shop", "50", "2");
		int breathe = db.getAssignmentID(3, 0, AssignmentType.BREATHE.hashCode());
		db.insertHomework(breathe, -1, -1, -1, new byte[0], 1, 2);
		db.insertAssignment(3, 0, Integer.parseInt(db.getInvivoList().get(0)[0]));
		db.insertPCLAssessment(1, 17, new int[17]);

		db.clearAllUserData();

		ArrayList<Session> sessions = db.getSessionList();
		assertEquals(5, sessions.size());
		for (int i = 0; i < 5; i++)
			assertEquals(i + 1, sessions.get(i).SessionNumber);
		assertEquals(0, db.getInvivoList().size());
		assertEquals(0, db.getPCLAssessmentList().size());
		// Session 3 keeps only its three standing types after the reset: the assignment added
		// above is gone, and the check below shows the BREATHE completion is gone too.
		assertEquals(hashes(AssignmentType.BREATHE, AssignmentType.LISTENENTIRE, AssignmentType.LISTENIMAGINAL),
				types(3, 0));
		for (HomeworkAssignment a : db.getHomeworkReport(3, 0))
			assertEquals(0, a.completions.size());
	}

	@Test
	public void splitSessionGetsItsOwnStandingHomework() {
		// A completion is recorded on session 2's BREATHE before the split, so the check below
		// shows the new section starts with none.
		db.insertHomework(db.getAssignmentID(2, 0, AssignmentType.BREATHE.hashCode()), -1, -1, -1, new byte[0], 1, 2);
		db.insertNewSession(2, 1);

		assertTrue(db.checkSplitSession());
		// Section 1 of session 2 gets the same three types that session 1 lists: VIDEO, BREATHE,
		// LISTENENTIRE.
		assertEquals(hashes(AssignmentType.VIDEO, AssignmentType.BREATHE, AssignmentType.LISTENENTIRE), types(2, 1));
		for (HomeworkAssignment a : db.getHomeworkReport(2, 1))
			assertEquals(0, a.completions.size());
	}
}
