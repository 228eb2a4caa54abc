/*
 * Holds five tables in one SQLite file, created at version 1 with sessions 1 to 5 and their
 * standing assignments. findOrAddAssignment is the single lookup for assignments: it matches
 * session, section, type name and item id, and inserts the row when none matches. getAssignmentID
 * and insertAssignment both go through it. Homework rows point at assignment ids. The report
 * methods join assignments with item titles and attach each assignment's homework oldest first.
 * Most reads turn a cursor into String arrays through rows(), which also closes it.
 */
package org.zaldezo.pe.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.zaldezo.pe.R;
import org.zaldezo.pe.classes.Global.AssignmentType;

/**
 * The app's SQLite store: sessions, homework assignments and their completions, in vivo items and
 * PCL assessments. Assignment types are stored by name and handed out as the type's hashCode.
 * clearSessionAssignments keeps in vivo assignments that have completions, and insertAssignment
 * reuses the row of an item already assigned, so re-selecting an item keeps its completions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Static and set only by the constructor, so it is valid only once a helper has been built. A
	 * UUID made on first use is kept in preferences under "dbPassword", so later runs reuse the
	 * same value.
	 */
	public static String dbPassword;

	/**
	 * The order in which clearAllUserData empties the tables.
	 */
	private static final String[] TABLES = {"sessions", "assignments", "homework", "invivo", "pcl"};

	/**
	 * Four placeholders in the order session, section, type, invivo, matching assignmentArgs.
	 */
	private static final String ASSIGNMENT = "session = ? AND section = ? AND type = ? AND invivo = ?";

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, "pecoach.db", null, 1);
		// Keeps the application context, so a long-lived helper holds no activity.
		this.context = context.getApplicationContext();
		dbPassword = PreferenceHelper.getStringForKey("dbPassword", "");
		// A missing preference reads as the "" default, which triggers generating a password.
		if (dbPassword.equals("")) {
			dbPassword = UUID.randomUUID().toString();
			PreferenceHelper.setStringForKey("dbPassword", dbPassword);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, session INTEGER, section INTEGER)");
		db.execSQL("CREATE TABLE assignments (_id INTEGER PRIMARY KEY AUTOINCREMENT, session INTEGER, section INTEGER, type TEXT, invivo INTEGER)");
		db.execSQL("CREATE TABLE homework (_id INTEGER PRIMARY KEY AUTOINCREMENT, assignment INTEGER, prevalue INTEGER, postvalue INTEGER, peakvalue INTEGER, photo BLOB, startdate INTEGER, enddate INTEGER)");
		// rerating cannot be null and defaults to '', so items not yet re-rated read back as "".
		db.execSQL("CREATE TABLE invivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, rating TEXT, rerating TEXT NOT NULL DEFAULT '', session INTEGER)");
		db.execSQL("CREATE TABLE pcl (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, total INTEGER, answers TEXT)");
		addFirstSessions(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Sessions 1 to 5, section 0, as a new database holds them. */
	private static void addFirstSessions(SQLiteDatabase db) {
		// Every first session gets section 0; section 1 rows exist only when insertNewSession adds
		// them.
		for (int session = 1; session <= 5; session++)
			addSession(db, session, 0);
	}

	/** Adds a session row with its standing homework. */
	private static void addSession(SQLiteDatabase db, int session, int section) {
		// One ContentValues is reused throughout. After the session insert, invivo 0 is added and
		// type is overwritten on each pass, so every assignment row carries this session, section,
		// invivo 0 and one type.
		ContentValues cv = new ContentValues();
		cv.put("session", session);
		cv.put("section", section);
		db.insert("sessions", null, cv);
		cv.put("invivo", 0);
		for (AssignmentType type : AssignmentType.values()) {
			// INVIVO is never added here, since those rows are per item. For example, session 1
			// gets VIDEO but no LISTENIMAGINAL, and session 3 gets LISTENIMAGINAL but no VIDEO.
			if (type == AssignmentType.INVIVO || (type == AssignmentType.VIDEO && session > 2)
					|| (type == AssignmentType.LISTENIMAGINAL && session < 3))
				continue;
			cv.put("type", type.name());
			db.insert("assignments", null, cv);
		}
	}

	/**
	 * Every column is read as a string, and a NULL column gives a null element. The cursor is
	 * closed after the last row.
	 */
	private static ArrayList<String[]> rows(Cursor c) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getString(i);
			list.add(row);
		}
		c.close();
		return list;
	}

	private static String[] assignmentArgs(int session, int section, AssignmentType type, int invivo) {
		// Numbers are turned into strings because query selection arguments are strings.
		return new String[] {"" + session, "" + section, type.name(), "" + invivo};
	}

	public ArrayList<Session> getSessionList() {
		ArrayList<Session> list = new ArrayList<Session>();
		// Sorted by session, then section, so for example 2/0 comes before 2/1.
		for (String[] row : rows(getReadableDatabase().query("sessions", new String[] {"_id", "session", "section"},
				null, null, null, null, "session, section"))) {
			Session s = new Session();
			s.SID = Integer.parseInt(row[0]);
			s.SessionNumber = Integer.parseInt(row[1]);
			s.SectionNumber = Integer.parseInt(row[2]);
			list.add(s);
		}
		return list;
	}

	public void insertNewSession(int session, int section) {
		addSession(getWritableDatabase(), session, section);
	}

	public boolean checkSplitSession() {
		// A session counts as split once session 2 has a section 1 row.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "sessions", "session = 2 AND section = 1") > 0;
	}

	/** The assignment of that session, section and type, added when missing. */
	private long findOrAddAssignment(int session, int section, AssignmentType type, int invivo) {
		String[] args = assignmentArgs(session, section, type, invivo);
		// Sorted by _id, so if duplicates exist the oldest row is returned.
		ArrayList<String[]> found = rows(getReadableDatabase().query("assignments", new String[] {"_id"}, ASSIGNMENT,
				args, null, null, "_id"));
		if (found.size() > 0)
			return Long.parseLong(found.get(0)[0]);
		ContentValues cv = new ContentValues();
		cv.put("session", session);
		cv.put("section", section);
		cv.put("type", type.name());
		cv.put("invivo", invivo);
		// insert returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert("assignments", null, cv);
	}

	public int getAssignmentID(int session, int section, int typeHash) {
		// Searches the enum for a matching hashCode. No match returns -1 without touching the
		// database. Non-item types use item id 0.
		for (AssignmentType type : AssignmentType.values())
			if (type.hashCode() == typeHash)
				return (int) findOrAddAssignment(session, section, type, 0);
		return -1;
	}

	public long insertAssignment(int session, int section, int invivoId) {
		// Keyed on the item id, so assigning the same item again in this session and section
		// returns the existing row.
		return findOrAddAssignment(session, section, AssignmentType.INVIVO, invivoId);
	}

	public void clearSessionAssignments(int session, int section) {
		// Only in vivo rows that no homework refers to are removed; standing assignments and those
		// with completions stay.
		getWritableDatabase().delete("assignments",
				"session = ? AND section = ? AND type = ? AND _id NOT IN (SELECT assignment FROM homework)",
				new String[] {"" + session, "" + section, AssignmentType.INVIVO.name()});
	}

	public boolean isAssignedInvivo(int session, int section, int invivoId) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "assignments", ASSIGNMENT,
				assignmentArgs(session, section, AssignmentType.INVIVO, invivoId)) > 0;
	}

	public void insertHomework(int assignmentId, int pre, int post, int peak, byte[] photo, long start, long end) {
		ContentValues cv = new ContentValues();
		cv.put("assignment", assignmentId);
		cv.put("prevalue", pre);
		cv.put("postvalue", post);
		cv.put("peakvalue", peak);
		// No photo is stored as NULL, so the review finds none to show.
		cv.put("photo", photo != null && photo.length > 0 ? photo : null);
		cv.put("startdate", start);
		cv.put("enddate", end);
		getWritableDatabase().insert("homework", null, cv);
	}

	private static String title(String type, int session, String invivoTitle) {
		// valueOf throws IllegalArgumentException for a name the enum lacks. VIDEO titles depend
		// on the session: session 1 gets one title and any other session the other.
		switch (AssignmentType.valueOf(type)) {
		case VIDEO:
			return session == 1 ? ContentResources.explanation_of_pe_therapy.titleText
					: ContentResources.common_reactions_to_trauma.titleText;
		case BREATHE:
			return ContentResources.breathing_retrainer.titleText;
		case LISTENENTIRE:
			return ContentResources.listen_to_entire_recording.titleText;
		case LISTENIMAGINAL:
			return ContentResources.listen_to_imaginal_recording.titleText;
		default:
			// Only in vivo rows have a joined title. For others, invivo is 0, the LEFT JOIN finds
			// no item and invivoTitle is null.
			return invivoTitle;
		}
	}

	/**
	 * The session's assignments with their completions; typeOp "=" keeps only in vivo ones, "<>"
	 * only the others, null all. doneOnly drops assignments without completions.
	 */
	private ArrayList<HomeworkAssignment> report(int session, int section, String typeOp, boolean doneOnly) {
		SQLiteDatabase db = getReadableDatabase();
		// The LEFT JOIN keeps assignments with no matching item, which covers every non-in-vivo
		// row.
		String sql = "SELECT a._id, a.type, i.title FROM assignments a LEFT JOIN invivo i ON i._id = a.invivo"
				+ " WHERE a.session = ? AND a.section = ?";
		String[] args = {"" + session, "" + section};
		// typeOp is placed into the SQL text as given; this class passes only "=" or "<>".
		if (typeOp != null) {
			sql += " AND a.type " + typeOp + " ?";
			// The arguments are rebuilt so the in vivo type name fills the added third
			// placeholder.
			args = new String[] {"" + session, "" + section, AssignmentType.INVIVO.name()};
		}
		ArrayList<HomeworkAssignment> list = new ArrayList<HomeworkAssignment>();
		for (String[] row : rows(db.rawQuery(sql + " ORDER BY a._id", args))) {
			HomeworkAssignment a = new HomeworkAssignment(0, title(row[1], session, row[2]));
			a.assignmentID = Integer.parseInt(row[0]);
			// Stored as the hashCode text, so callers compare it with a type's hashCode().
			a.assignmentType = "" + AssignmentType.valueOf(row[1]).hashCode();
			// One query per assignment, with completions sorted by start time.
			Cursor c = db.query("homework", new String[] {"startdate", "enddate", "prevalue", "postvalue", "peakvalue", "photo"},
					"assignment = ?", new String[] {row[0]}, null, null, "startdate");
			while (c.moveToNext()) {
				HomeworkAssignment.AssignmentCompletion done = a.new AssignmentCompletion();
				done.startdate = c.getLong(0);
				done.enddate = c.getLong(1);
				done.prevalue = c.getInt(2);
				done.postvalue = c.getInt(3);
				done.peakvalue = c.getInt(4);
				done.photo = c.getBlob(5);
				a.completions.add(done);
			}
			c.close();
			// With doneOnly, assignments that have no completions are left out of the report.
			if (!doneOnly || a.completions.size() > 0)
				list.add(a);
		}
		return list;
	}

	public ArrayList<HomeworkAssignment> getHomeworkReport(int session, int section) {
		return report(session, section, null, false);
	}

	public List<HomeworkAssignment> getInvivoHomeworkAssignments(int session, int section) {
		return report(session, section, "=", false);
	}

	public ArrayList<HomeworkAssignment> getOtherHomeworkReview(int session, int section) {
		ArrayList<HomeworkAssignment> list = report(session, section, "<>", true);
		// An extra entry titled with the invivo_assignments string, id 0 and no completions, is
		// appended after the other types.
		list.add(new HomeworkAssignment(0, context.getString(R.string.invivo_assignments)));
		return list;
	}

	public ArrayList<HomeworkAssignment> getInvivoHomeworkReview(int session, int section) {
		return report(session, section, "=", true);
	}

	/** Rows {id, title, rating, rerating}, rerating "" when not re-rated. */
	public ArrayList<String[]> getInvivoList() {
		// Sorted by _id; row layout is {id, title, rating, rerating}.
		return rows(getReadableDatabase().query("invivo", new String[] {"_id", "title", "rating", "rerating"},
				null, null, null, null, "_id"));
	}

	public ArrayList<String[]> getInvivoListBySession(int session) {
		// Same layout as getInvivoList, restricted to items stored with that session number.
		return rows(getReadableDatabase().query("invivo", new String[] {"_id", "title", "rating", "rerating"},
				"session = ?", new String[] {"" + session}, null, null, "_id"));
	}

	public String[] getInvivo(String id) {
		// get(0) throws IndexOutOfBoundsException when no item has that id.
		return rows(getReadableDatabase().query("invivo", new String[] {"_id", "title", "rating"},
				"_id = ?", new String[] {id}, null, null, null)).get(0);
	}

	public void insertInvivo(String title, String rating, String session) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("rating", rating);
		// The session arrives as a string. The column's INTEGER affinity stores numeric text as a
		// number, which lets getInvivoListBySession match it.
		cv.put("session", session);
		getWritableDatabase().insert("invivo", null, cv);
	}

	public void updateInvivoPre(String id, String title, String rating) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("rating", rating);
		// Only title and first rating change; any re-rating is kept.
		getWritableDatabase().update("invivo", cv, "_id = ?", new String[] {id});
	}

	/** Stores the re-rated SUDS of an item. */
	public void updateInvivoPost(String id, String rating) {
		ContentValues cv = new ContentValues();
		cv.put("rerating", rating);
		// Only the re-rating column changes.
		getWritableDatabase().update("invivo", cv, "_id = ?", new String[] {id});
	}

	/** Deletes the item with its assignments and their completions. */
	public void deleteInvivo(String id) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = {id};
		// Homework is deleted first because its subquery needs the item's assignments to still
		// exist; then the assignments go, then the item.
		db.delete("homework", "assignment IN (SELECT _id FROM assignments WHERE invivo = ?)", args);
		db.delete("assignments", "invivo = ?", args);
		db.delete("invivo", "_id = ?", args);
	}

	public long insertPCLAssessment(long date, int total, int[] answers) {
		String joined = "";
		// Every answer gets a trailing comma; for example, {1,2,3} is stored as "1,2,3,".
		for (int answer : answers)
			joined += answer + ",";
		ContentValues cv = new ContentValues();
		cv.put("date", date);
		cv.put("total", total);
		cv.put("answers", joined);
		return getWritableDatabase().insert("pcl", null, cv);
	}

	/** Entries 0 to 16 the answers, 17 the date in ms, 18 the total. */
	public String[] getPCLAssessment(long id) {
		String[] row = rows(getReadableDatabase().query("pcl", new String[] {"answers", "date", "total"},
				"_id = ?", new String[] {"" + id}, null, null, null)).get(0);
		// split drops the trailing empty piece, so "1,2,3," gives three answers. copyOf pads with
		// null up to 19 entries, so fewer than 17 answers leave nulls before index 17.
		String[] pcl = Arrays.copyOf(row[0].split(","), 19);
		pcl[17] = row[1];
		pcl[18] = row[2];
		return pcl;
	}

	/** Rows {id, date ms, total}, oldest first. */
	public ArrayList<String[]> getPCLAssessmentList() {
		return rows(getReadableDatabase().query("pcl", new String[] {"_id", "date", "total"},
				null, null, null, null, "date, _id"));
	}

	/** Empties every table and restores the sessions of a new database. */
	public void clearAllUserData() {
		SQLiteDatabase db = getWritableDatabase();
		// Only rows are deleted. The AUTOINCREMENT counters are not reset, so new ids keep rising.
		for (String table : TABLES)
			db.delete(table, null, null);
		// Restores sessions 1 to 5 with their standing assignments, as onCreate does.
		addFirstSessions(db);
	}
}
