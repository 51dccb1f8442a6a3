package delicacy.common;

/**
 * The single-table handler (action ST), one method per subaction; each takes the bean as JSON and
 * answers JSON.
 */
public interface GenericDao {
	public String save(String json) throws Exception;

	public String update(String json) throws Exception;

	public String delete(String json) throws Exception;

	/**
	 * How currentPage, pageLines and the additional condition apply is left to each
	 * implementation.
	 */
	public String find(String json, int currentPage, int pageLines, String addtionalCondition) throws Exception;

	public String findUsingKey(String json) throws Exception;

	public String saveOrUpdate(String json) throws Exception;
}
