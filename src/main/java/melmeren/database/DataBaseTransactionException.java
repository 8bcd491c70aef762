/*
 * Checked exception that carries only a message, declared by the transaction helpers.
 */
package melmeren.database;

public class DataBaseTransactionException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public DataBaseTransactionException (String msg) {
        super(msg);
    }
}
