package delicacy.common;

/**
 * Makes new, empty beans of one type, so that rows read from JSON can be filled.
 */
public interface BaseFactory<T> {
	/**
	 * Each call must return a new bean; __getList fills one per array element.
	 */
	public T make();
}
