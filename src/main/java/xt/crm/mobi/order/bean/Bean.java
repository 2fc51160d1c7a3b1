package xt.crm.mobi.order.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Root of every bean: Serializable so beans travel in Intents, a column-to-label map filled by the
 * subclass constructors, and reflective access to the public fields by name. It declares no
 * database fields; the subclasses own their id columns.
 */
public class Bean implements Serializable
{
	private static final long serialVersionUID = 1L;

	public HashMap<String, String> fildNames = new HashMap<String, String>();//字段名 -> 中文名

	public Bean(){}

	/**
	 * Returns the value of the public field name (int fields come back as Integer), or null when
	 * there is no such field.
	 */
	public Object getval(String name)
	{
		try {
			// getField sees only public fields, inherited ones included; a primitive value comes
			// back boxed.
			return getClass().getField(name).get(this);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets the public String or int field name from text; unknown names and unparsable numbers
	 * are ignored.
	 */
	public void setval(String name, String value)
	{
		try {
			Field f = getClass().getField(name);
			if (f.getType() == String.class) {
				f.set(this, value);
			} else if (f.getType() == int.class) {
				// Fields of any other type are left untouched; text such as "" or "12a" throws
				// here and the catch keeps the old value.
				f.setInt(this, Integer.parseInt(value));
			}
		} catch (Exception e) {
		}
	}
}
