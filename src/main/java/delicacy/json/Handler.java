package delicacy.json;

/*
 * A callback interface that allows a program to define custom handling of
 * JSON output.
 */
public interface Handler<O, A> {
  /**
   * Literal JSON tokens for true, false and null, shared by every implementation that writes those
   * values.
   */
  String JSON_TRUE  = "true";
  String JSON_FALSE = "false";
  String JSON_NULL  = "null";

  O startObject(String name, O beginMark, A parent);
  A startArray(String name, O beginMark, A parent);
  String name(String name, O beginMark);
  A  valueToArray(Object value, A beginMark, int elementIndex, boolean starting);
  O  valueToObject(String name, Object value, O beginMark, boolean starting);
  O  endObject(String name, O beginMark, O parent, A a);
  A  endArray(String name, A beginMark, O parent, A a);
}
