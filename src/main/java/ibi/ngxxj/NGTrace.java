package ibi.ngxxj;

/**
 * Marks a class that writes trace lines through ngtrace.
 */
public interface NGTrace {

	public void ngtrace(String message);
}
