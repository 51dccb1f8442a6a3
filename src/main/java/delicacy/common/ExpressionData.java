/*
 * Holds one typed value for expression handling, with a separate slot for each kind (int, double,
 * string, timestamp, boolean) plus a generic object. A data type code from BasicTypes names which
 * slot is live. setValue picks the code and the slot from the Java type of its argument, and
 * toString reads back only the slot that code names.
 */
package delicacy.common;

public class ExpressionData 
{
	private int __id;
	private int __type;			//Token的类型
	private int __dataType;		//值的类型
	
	private int __int_value;
	private double __double_value;
	private String __string_value;
	private String __image;

	private Object __object_value;
	private java.sql.Timestamp __dateValue;
	private String __name;
	private boolean __bool_value;
	
	public java.sql.Timestamp getDateValue() {
		return __dateValue;
	}

	public void setDateValue(java.sql.Timestamp __dateValue) {
		this.__dateValue = __dateValue;
	}

	public String getName() {
		return __name;
	}

	public void setName(String __name) {
		this.__name = __name;
	}

	public static java.sql.Timestamp generateTimestampFromDate(java.util.Date date)
	{
		// Returns null for null, so a missing date stays missing rather than becoming the epoch.
		if(date == null)
		{
			return null;
		}
		return new java.sql.Timestamp(date.getTime());
	}

	public void setValue(Object val) 
	{
		// The checks run in order and the first match wins. Other slots keep whatever they held
		// before, and the object slot is never touched here.
		if( val instanceof String )
		{
			__dataType = BasicTypes.STRING_TYPE;
			this.setStringValue((String)val);
		}
		else if( (val instanceof Long ) ) 
		{
			// Longs are narrowed with intValue, so values outside the int range wrap: 3000000000L
			// is stored as -1294967296.
			__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if( (val instanceof Integer ) ) 
		{
			__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if( (val instanceof Short ) ) 
		{
			__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if( (val instanceof Byte ) ) 
		{
			__dataType = BasicTypes.INTEGER_TYPE;
			this.setIntValue(((Number)val).intValue());
		}
		else if( val instanceof Float )
		{
			__dataType = BasicTypes.DOUBLE_TYPE;
			this.setDoubleValue(((Number)val).doubleValue());
		}
		else if( val instanceof Double )
		{
			__dataType = BasicTypes.DOUBLE_TYPE;
			this.setDoubleValue(((Number)val).doubleValue());
		}
		else if( val instanceof java.math.BigDecimal )
		{
			__dataType = BasicTypes.DOUBLE_TYPE;
			// BigDecimal goes through doubleValue, so digits beyond double precision are lost.
			this.setDoubleValue(((Number)val).doubleValue());
		}		
		else if( val instanceof java.util.Date )
		{
			__dataType = BasicTypes.DATE_TYPE;
			// Any Date subclass is copied into a new Timestamp with the same millisecond count.
			this.setDateValue(generateTimestampFromDate((java.util.Date)val));
		}
		else if( ( val instanceof Boolean ) )
		{
			__dataType = BasicTypes.BOOLEAN_TYPE;
			this.setBooleanValue(((Boolean)val));
		}
		else
		{
			__dataType = BasicTypes.STRING_TYPE;
			// Every other type, and null, falls back to the string slot, with null kept as a null
			// string.
			this.setStringValue(val == null ? null : val.toString());
		}

	}
	
	public Object getObjectValue() {
		return __object_value;
	}

	public void setObjectValue(Object __object_value) {
		this.__object_value = __object_value;
	}

	public int getId() {
		return __id;
	}
	public void setId(int __id) {
		this.__id = __id;
	}
	public int getType() {
		return __type;
	}
	public void setType(int __type) {
		this.__type = __type;
	}
	public int getDataType() {
		return __dataType;
	}
	public void setDataType(int __dataType) {
		this.__dataType = __dataType;
	}
	public int getIntValue() {
		return __int_value;
	}
	public void setIntValue(int __int_value) {
		this.__int_value = __int_value;
	}
	public double getDoubleValue() {
		return __double_value;
	}
	public void setDoubleValue(double __double_value) {
		this.__double_value = __double_value;
	}
	public String getStringValue() {
		return __string_value;
	}
	public void setStringValue(String __string_value) {
		this.__string_value = __string_value;
	}
    
	public String getImage() 
	{ 
		return __image; 
	}
	public void setImage(String __image) 
	{ 
		this.__image = __image; 
	}

    public boolean getBooleanValue() 
    { 
            return __bool_value; 
    }
    public void setBooleanValue(boolean __bool_value) 
    { 
            this.__bool_value = __bool_value; 
    }

    @Override
    public String toString()
    {
    	// Only the integer, string, date, double and boolean codes produce text. Any other code,
    	// including 0 on a fresh instance, returns null, and a date code needs a timestamp to be
    	// set.
    	switch(getDataType())
    	{
    	case BasicTypes.INTEGER_TYPE :     
    		return Integer.toString(getIntValue());    	    		  		
    	case BasicTypes.STRING_TYPE :         
    		return getStringValue();
    	case BasicTypes.DATE_TYPE :         
    		return getDateValue().toString();
    	case BasicTypes.DOUBLE_TYPE :         
    		return Double.toString(getDoubleValue());
    	case BasicTypes.BOOLEAN_TYPE :  
    		if(getBooleanValue())
    		{
        		return "true";
    		}
    		else
    		{
        		return "false";    			
    		}
    	}
    	return null;
    }
}
