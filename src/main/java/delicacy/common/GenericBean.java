/*
 * Pairs a current GenericBase with an old one, set by the constructor and replaceable through the
 * setters, holding two states side by side.
 */
package delicacy.common;

public class GenericBean 
{
	public GenericBean(GenericBase c,GenericBase o)
	{
		current = c;
		old = o;
	}
	public GenericBase getCurrent() {
		return current;
	}
	public void setCurrent(GenericBase current) {
		this.current = current;
	}
	public GenericBase getOld() {
		return old;
	}
	public void setOld(GenericBase old) {
		this.old = old;
	}
	private GenericBase current;
	private GenericBase old;
}
