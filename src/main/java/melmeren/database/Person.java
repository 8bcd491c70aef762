/*
 * Holds one row of the person table and moves it to and from the database through
 * ArchiveConnection. read and getPeopleForClient build objects through the ResultSet constructor.
 * persist inserts a new row and stores the generated personId. delete only sets the deleted
 * timestamp. diff compares this object with an earlier copy and yields Diff records for update.
 * main runs an insert, edit, reread and list sequence for client 1.
 */
package melmeren.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Person extends Base implements Cloneable {

	// The name of the backing database table.
	public static final String TABLENAME = "person";

	/**
	 * Key column named in every Diff and sized in getColumnWidth.
	 */
	public static final String ID_COLUMN_NAME = "personId";

	private String lastName;

	private String firstName;

	private String phone;

	private String email;

	private int id;

	private int clientId;

	private String created;

	private String modified;

	/**
	 * Null until the row is marked deleted; an empty value from the database is kept as null.
	 */
	private String deleted;

	private String note;

	/**
	 * SimpleDateFormat keeps internal state, so this shared instance must not be used by several
	 * threads at once.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public Person() {
		super();
	}

	/**
	 * The note comes from the notes column, and clientId comes from DataBaseReader.clientId rather
	 * than from the row.
	 */
	public Person(ResultSet rs) throws SQLException {
		this(rs.getString("firstName"), rs.getString("lastName"), rs
				.getString("phone"), rs.getString("email"), rs
				.getString("notes"), rs.getString("created"), rs
				.getString("modified"), DataBaseReader.clientId);
		this.id = rs.getInt("personId");
		String delDate = rs.getString("deleted");
		if (delDate != null && delDate.length() > 0) {
			this.deleted = delDate;
		}
	}

	public Person(String firstName, String lastName, String phone,
			String email, String notes, String created, String modified,
			int clientId) {
		this();
		this.firstName = firstName;
		this.lastName = lastName;
		this.phone = phone;
		this.email = email;
		this.note = notes;
		this.created = created;
		this.modified = modified;
		this.clientId = clientId;
		// Replaces the created argument with the current local time in the yyyy-MM-dd HH:mm:ss
		// pattern; persist later replaces it with the connection's time.
		this.created = this.sdf.format(new Date());
	}

	public Person clone() throws CloneNotSupportedException {
		// Shallow copy: the String fields are immutable, so setters on the clone leave the
		// original unchanged, which diff relies on.
		return (Person) super.clone();
	}

	public void delete() throws Exception {
		// The in-memory stamp is set before the UPDATE runs, so if the update throws, this object
		// still reads as deleted.
		this.deleted = DataBaseReader.sdf.format(new Date());
		ArchiveConnection c = ArchiveConnection.getConnection("Person.delete");
		try {
		String sql = "UPDATE person SET deleted =  ?  WHERE personId = ?";
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setString(1, this.deleted);
		ps.setInt(2, this.id);
		ps.executeUpdate();
		Message.post("INFO", "Person with id = " + this.id + " marked as deleted");
		System.out.println("Person with id = " + this.id + " marked as deleted");
		} finally {
		c.close("Person.delete");
		}
	}

	/**
	 * Compares six fields, passing the original value first, and returns one Diff per change,
	 * keyed by this.id. clientId, created and modified are not compared. Changing phone and
	 * lastName gives two Diffs, and an empty list means no change.
	 */
	public List<Diff> diff(Person original) {
		List<Diff> diffs = new ArrayList<Diff>();
		if (isDifferent(original.getLastName(), this.getLastName())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"lastName", "String", original.getLastName(), this
							.getLastName());
			diffs.add(diff);
		}
		if (isDifferent(original.getFirstName(), this.getFirstName())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"firstName", "String", original.getFirstName(), this
							.getFirstName());
			diffs.add(diff);
		}
		if (isDifferent(original.getPhone(), this.getPhone())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"phone", "String", original.getPhone(), this.getPhone());
			diffs.add(diff);
		}
		if (isDifferent(original.getEmail(), this.getEmail())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"email", "String", original.getEmail(), this.getEmail());
			diffs.add(diff);
		}
		if (isDifferent(original.getNote(), this.getNote())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"notes", "String", original.getNote(), this.getNote());
			diffs.add(diff);
		}
		if (isDifferent(original.getDeleted(), this.getDeleted())) {
			Diff diff = new Diff(this.id, "personId", Person.TABLENAME,
					"deleted", "String", original.getDeleted(), this
							.getDeleted());
			diffs.add(diff);
		}
		return diffs;
	}

	public int getClientId() {
		return this.clientId;
	}

	/**
	 * personId and clientId get 11, any column ending in Name gets 32, phone 16, email 128, notes
	 * 2048, and any other column 32.
	 */
	public int getColumnWidth(String columnName) {
		if (columnName.equals(Person.ID_COLUMN_NAME)
				|| columnName.equals("clientId")) {
			return 11;
		}
		if(columnName.endsWith("Name")) {
			return 32;
		}
		if(columnName.equals("phone")) {
			return 16;
		}
		if(columnName.equals("email")) {
			return 128;
		}
		if(columnName.equals("notes")) {
			return 2048;
		}
		return 32;
	}

	public String getCreated() {
		return this.created;
	}

	public String getDeleted() {
		return this.deleted;
	}

	public String getEmail() {
		return this.email;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public int getId() {
		return this.id;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getModified() {
		return this.modified;
	}

	public String getNote() {
		return this.note;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getTableName() {
		return Person.TABLENAME;
	}

	public void persist() throws Exception {
		// The finally block closes the connection even when the insert fails; the boolean from
		// persist(c) is dropped.
		ArchiveConnection c = ArchiveConnection.getConnection("Person.persist");
		try {
		this.persist(c);
		} finally {
		c.close("Person.persist");
		}
	}

	/**
	 * Each call inserts a new row, so calling it twice creates two rows. The modified and deleted
	 * values are not written.
	 */
	public boolean persist(ArchiveConnection c) throws Exception {
		String sqlStr;
		DataBaseReader dbr = new DataBaseReader(null);

		// Uses the connection's clock, replacing the local time set by the constructor.
		this.created = c.getCurrentTime();
		sqlStr = "INSERT into person (firstName, lastName, phone, email, notes, created, clientId ) values( ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pStmt = c.prepareStatement(sqlStr, Statement.RETURN_GENERATED_KEYS);
		pStmt.setString(1, this.firstName);
		pStmt.setString(2, this.lastName);
		pStmt.setString(3, this.phone);
		pStmt.setString(4, this.email);
		pStmt.setString(5, this.note);
		pStmt.setString(6, this.created);
		pStmt.setInt(7, this.clientId);
		pStmt.execute();
		ResultSet rs = pStmt.getGeneratedKeys();
		// If the driver returns no generated key, rs.next() is false and getInt throws
		// SQLException.
		rs.next();
		int oid = rs.getInt(1);
		this.id = oid;
		Message.post("INFO", "Person " + oid + " added to database for clientId = " + this.clientId);
		return true;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String toString() {
		return this.id + "=> " + this.firstName + ", " + this.lastName + ", "
				+ this.phone + ", " + this.email + ", " + this.note;
	}

	public static List<Person> getPeopleForClient(int clientId) throws Exception {
		ArchiveConnection c = ArchiveConnection.getConnection("Person.getPeopleForClient");
		try {
		// clientId is an int joined into the SQL text. Rows come back sorted by lastName, then
		// firstName. The list is complete before finally closes the connection.
		String sql = "SELECT * from person where clientId = " + clientId + " ORDER BY lastName, firstName";
		PreparedStatement ps = c.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		List<Person> people = new ArrayList<Person>();
		while (rs.next()) {
			people.add(new Person(rs));
		}
		return people;
		} finally {
		c.close("Person.getPeopleForClient");
		}
	}

	public static void main(String[] args) {
		// The static DataBaseReader state is set first because the ResultSet constructor reads
		// DataBaseReader.clientId.
		DataBaseReader.clientId = 1;
		DataBaseReader.enteredUserId = "tester";
		DataBaseReader.setProjectId(1);
		Person p = new Person("Alex", "Sample", null, "asample@mail.example", null,
				null, null, 1);
		ArchiveConnection c = null;
		int oid = -1;
		try {
			c = ArchiveConnection.getConnection("Person.main");
			if (p.persist(c)) {
				oid = p.getId();
				System.out.println("Persisted person = " + p);
				Person edited = p.clone();
				edited.setPhone("8655551212");
				edited.setLastName("Example");
				// Writes only the fields diff found changed, phone and lastName, and then rereads
				// the row by its id.
				edited.update(edited.diff(p));
				p = Person.read(oid, c);
				System.out.println("Updated person = " + p);
				p = new Person("Robin", "Doe", null, "rdoe@mail.example",
						"Notes", null, null, 1);
				p.persist(c);
				List<Person> people = Person.getPeopleForClient(1);
				for (int i = 0; i < people.size(); i++) {
					System.out.println(i + ") " + people.get(i));
				}
			}
			c.close("Person.main");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("All Done!");
		System.exit(0);
	}

	public static Person read(int oid, ArchiveConnection c) throws Exception {
		// Only the first row is read. If no person has that oid, rs.next() is false and building
		// the Person throws SQLException.
		String sql = "SELECT * FROM person WHERE personId = " + oid;
		PreparedStatement ps = c.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return new Person(rs);
	}

}
