package delicacy.common;

/**
 * Base of condition beans: the arguments of a generated query, sent as JSON.
 */
public abstract class GenericCondition extends GenericBase {
}
