package delicacy.servlet;

/**
 * the interface of processors in this request server. after initlialized a
 * servlet , it will check all the jar files, find out the class,which
 * inheritese from the class of AbstractProcessores, and process theme with
 * initTables(),initcache(), these 3 functions.
 * <p>
 * note : the proccessors should do this :
 * <ol>
 * <li>public static final DataQueryHandler QUERIES = new DataQueryHandler();
 * <li>public static final RelationShipHandler RELATIONS = new
 * RelationShipHandler();
 * <li>public static final MapCacheHandler CACHES = new MapCacheHandler();
 * </ol>
 * </p>
 * <p>
 * {@link delicacy.servlet.AbstractProcessores } this is a abstract class which
 * use for general processes the tasks. and it implements this interface.
 * </p>
 * 
 *
 */
public interface IProcessores
{
	/**
	 * init the handlers for Table-Queries and Table-Relationships.
	 */
	void initTables();

	/**
	 * init the cache of servlet.
	 */
	void initCache();

	/**
	 * free the cache of servlet.
	 */
	void freeCache();
}
