/*
 * Turns maps into JSON-style text and URL query strings, and converts underscore names to camel
 * case. toJSON wraps toJSONString in braces. toJSONString walks the entries, recursing through
 * toJSON for nested maps and sending every other value to appendPrimitives, which quotes strings
 * through appendString and encodes dates through __wrapDate. Null map values are left out of both
 * the JSON and the URL output.
 */
package delicacy.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MapUtils {
	
	public static KeyValuePair[] generateReplacement(String original,String replacement){
		KeyValuePair kvps[] = new KeyValuePair[1];
		KeyValuePair kvp = new KeyValuePair();
		kvp.setKey(original);
		kvp.setValue(replacement);
		kvps[0] = kvp;
		return kvps;
	}

	/**
	 * Lowercases every character, drops each underscore and uppercases the character after it:
	 * USER_NAME gives u,s,e,r then N then a,m,e, so userName. A trailing underscore is simply
	 * dropped, and in a__b the second underscore is the one uppercased, giving a_b.
	 */
	public static String formatBeanName(String src){
		char ch;
		StringBuilder sb = new StringBuilder();
		if(src == null)
			return null;
		int len = src.length();
		if(len == 0)
			return sb.toString();
		for(int i = 0;i<len;++i){
			ch = src.charAt(i);
			if(ch == '_'){
				if(++i < len)
					sb.append(Character.toUpperCase(src.charAt(i)));
				continue;
			}
			sb.append(Character.toLowerCase(ch));	
		}
		return sb.toString();
	}

	public static String toJSON(Map data){
    	StringBuilder sb = new StringBuilder();
    	sb.append("{");
    	sb.append(toJSONString(data));
    	sb.append("}");
    	return sb.toString();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static String toJSONString(Map data){
    	StringBuilder sb = new StringBuilder();
    	boolean comma = false;
    	// A null value is skipped before the comma flag is touched, so no stray separator is
    	// written for it.
    	for(Object key:data.keySet()){
    		Object val = data.get(key);
    	if(val == null)
    		continue;
        if(comma)
        	sb.append(", ");
        else comma = true;
        GenericBase.appendName(sb,key.toString());
        sb.append(":");
        if(val instanceof Map)
        	sb.append(toJSON((Map)val));
        else if(val instanceof Object[]){
        	sb.append("[");
        	Object[] valarray = (Object[])val;
        	Object v;
        	for(int i=0;i<valarray.length;++i){
        		if(i>0)
        			sb.append(", ");
        		v = valarray[i];
        		if(v instanceof Map)
        			sb.append(toJSON((Map)v));
        		else {
        			appendPrimitives(sb,v);
        		}
        	}
        	sb.append("]");
        }else if(val instanceof List){
        	List ll = (List)val;
        	sb.append("[");
        	int count = 0;
        	for(Object v:ll){
        		if(count>0)
        			sb.append(", ");
        		if(v instanceof Map)
        			sb.append(toJSON((Map)v));
        		else {
        			appendPrimitives(sb,v);
        		}
        		count++;
        	}
        	sb.append("]");
        }else{
        	appendPrimitives(sb,val);
        }
    	}
    	return sb.toString();
    }
    
    /**
     * A number, boolean or null goes through its unquoted string form.
     */
    public static void appendPrimitives(StringBuilder sb,Object val){
    	boolean isString = false;
    	if(val instanceof String){
    		isString = true;
    	}
    	if(isString)
    		appendString(sb,val);
    	else if(val instanceof Date){
    		sb.append(__wrapDate((Date)val));
    	}
    	else sb.append(val);
    }
    
    public static String appendToUrl(Map data,String url){
    	StringBuilder sb = new StringBuilder();
    	sb.append(url);
    	int count = 0;
    	for(Object key:data.keySet()){
    		Object val = data.get(key);
    		if(val == null)
    			continue;
    		// Map, array and list values fall into empty branches, so they never reach the query
    		// string.
    		if(val instanceof Map){
    			
    		}else if(val instanceof Object[]){
    			
    		}else if(val instanceof List){
    			
    		}else{
    			// The first pair written is preceded by ?, later ones by &. Keys and values are
    			// form-encoded as UTF-8, so a space becomes +.
    			if(count == 0)
    				sb.append("?");
    			else sb.append("&");
    			count++;
    			sb.append(URLEncoder.encode(key.toString(), StandardCharsets.UTF_8));
    			sb.append("=");
    			sb.append(URLEncoder.encode(val.toString(), StandardCharsets.UTF_8));
    		}
    	}
    	return sb.toString();
    }
    
    public static void appendString(StringBuilder sb, Object val){
    	String ss;
    	ss = (val == null ? "" : val.toString());
        sb.append("\"");
        sb.append(GenericBase.escapeString(ss));
        sb.append("\"");
    }
    
    /**
     * A Date at epoch millisecond 0 becomes the quoted text __DATE__0.
     */
    public static String __wrapDate(Date val){
    	StringBuilder sb = new StringBuilder();
    	sb.append("\"");
    	sb.append("__DATE__");
    	sb.append(val.getTime());
    	sb.append("\"");
    	return sb.toString();
    }
}
