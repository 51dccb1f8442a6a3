/*
 * Records one column change: the column name, the value before and the value after, each kept as a
 * plain field that the setters assign without checks.
 */
package delicacy.common;

public class ColumnChangedData {

	public Object getOriginal() {
		return __original;
	}
	public void setOriginal(Object __original) {
		this.__original = __original;
	}
	public Object getValue() {
		return __value;
	}
	public void setValue(Object __value) {
		this.__value = __value;
	}
	public String getColumnName() {
		return __columnName;
	}
	public void setColumnName(String __columnName) {
		this.__columnName = __columnName;
	}

	private Object __original;
	private Object __value;
	private String __columnName;
}
