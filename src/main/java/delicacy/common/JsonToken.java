/*
 * Holds one token of JSON text: an int type code from the constants below, the token's text, its
 * start and stop positions, two counters and a list of child tokens, so tokens can be linked into
 * a tree. The static getTokenType maps a literal word to its code. The other members are plain
 * state that callers set and read.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public  class JsonToken {
	public static final int LEFT_BRACE = 0;
	public static final int RIGHT_BRACE = 1;
	public static final int LEFT_BRACKET = 2;
	public static final int RIGHT_BRACKET = 3;
	public static final int COLON = 4;
	public static final int STRING = 5;
	public static final int NUMBER = 6;
	public static final int BOOLEAN = 7;
	public static final int TRUE = 8;
	public static final int FALSE = 9;
	public static final int NULL = 10;
	public static final int COMMA = 11;
	public static final int COMPLEX = 12;
	public static final int UNKNOW = 999;
	
	/**
	 * Maps the words false, true and null to FALSE, TRUE and NULL. Any other word also yields
	 * NULL, never UNKNOW, and a null argument throws NullPointerException from the string switch.
	 */
	public static int getTokenType(String tokenName){
		switch(tokenName){
			case "false":
				return FALSE;
			case "true":
				return TRUE;
			case "null":
				return NULL;
		}
		return NULL;
	}

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public void setStopIndex(int stopIndex) {
        this.stopIndex = stopIndex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    private int startIndex = 0;
    private int stopIndex = 0;
    private String token;
    private int tokenType = 0;
    
    private int tokenNo = 0;
    public int getTokenNo() {
		return tokenNo;
	}

	public void setTokenNo(int tokenNo) {
		this.tokenNo = tokenNo;
	}

	public int getAnotherNo() {
		return anotherNo;
	}

	public void setAnotherNo(int anotherNo) {
		this.anotherNo = anotherNo;
	}

	private int anotherNo = 0;

	/**
	 * Starts as an empty mutable list, and getChildren returns that list itself, so callers can
	 * add children directly; setChildren swaps the reference.
	 */
	private List<JsonToken> children = new ArrayList<JsonToken>();

	public List<JsonToken> getChildren() {
		return children;
	}

	public void setChildren(List<JsonToken> children) {
		this.children = children;
	}
   
   
}
