package melmeren.database;

/**
 * One change request in a pick list: its number and its term. The combo boxes show toString, and
 * the entry with id 0 stands for "no change request".
 */
public class CRComboObject {

	private final int id;
	private String term;

	public CRComboObject(int id, String term) {
		this.id = id;
		this.term = term;
	}

	public int getId() {
		return id;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * The id 0 entry shows only its term, e.g. "NONE"; others show "id - term".
	 */
	@Override
	public String toString() {
		if (id == 0) {
			return term;
		}
		return id + " - " + term;
	}
}
