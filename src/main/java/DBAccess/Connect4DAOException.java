package DBAccess;

/**
 * Checked exception that wraps SQL and I/O failures. Its message names the operation that failed.
 */
public class Connect4DAOException extends Exception{
    
    /**
     * Constructor with the message of the exception
     * @param message the message of the exception
     */
    public Connect4DAOException(String message) {
	super(message);
    }
    
}
