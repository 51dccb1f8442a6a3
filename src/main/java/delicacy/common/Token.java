/*
 * Models one token of a SQL-like text: its text, a type code, a sub-type code, the start and end
 * of its span, and links to the previous and next token and to child tokens. The static helpers
 * classify text. getTokenType maps keywords and names to type codes, getSubTokenType maps
 * relational operators, getSubTokenTypeFromVar maps variable marker characters, and isExpression
 * detects arithmetic. setDataFromMap fills the text, span and derived type from a map, so a token
 * built that way has its type computed from its text rather than read from the map.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Token {
  public int getSubTokenType() {
    return subTokenType;
  }

  public void setSubTokenType(int subTokenType) {
    this.subTokenType = subTokenType;
  }

  /**
   * Repeats the field initializers explicitly. topLevel and charToken are not touched here and
   * keep their initial false and ' '.
   */
  public Token() {
    token = null;
    tokenType = 0;
    startIndex = 0;
    endIndex = 0;
    hasBracket = false;
    isOr = false;
    hasVariable = false;
    tokenNo = 0;
    anotherNo = 0;
    subTokenType = 0;
    singleChar = false;
  }

  /**
   * Each entry is a pair of chars with the lower one first, such as {'A','Z'}, or a pair naming a
   * single char, such as {'_','_'}.
   */
  static public final char[][] LETTERS = {
    {'A', 'Z'}, {'_', '_'}, {'a', 'z'}, {'\u00C0', '\u00D6'},
    {'\u00D8', '\u00F6'}, {'\u00F8', '\u00FF'}, {'\u0100', '\u1FFF'},
    {'\u3040', '\u318f'}, {'\u3300', '\u337f'}, {'\u3400', '\u3d2d'},
    {'\u4e00', '\u9fff'}, {'\uf900', '\ufaff'}};


  public boolean isSingleChar() {
    return singleChar;
  }

  public void setSingleChar(boolean singleChar) {
    this.singleChar = singleChar;
  }

  public char getCharToken() {
    return charToken;
  }

  public void setCharToken(char charToken) {
    this.charToken = charToken;
  }

  /**
   * True only when the token is marked as a single char and that char is '?'. Because charToken
   * starts as ' ', a token never given a char is never a Java-style variable.
   */
  public boolean isJavaStyleVariable() {
    return (singleChar && charToken == '?');
  }

  /**
   * '?' gives VARIABLE_JAVA and '$' gives VARIABLE_DB. Every other char, even a letter or a space,
   * falls to VARIABLE_NET, so the result only means something when ch is already known to be a
   * variable marker.
   */
  public static int getSubTokenTypeFromVar(char ch) {
    switch (ch) {
      case '?':
        return VARIABLE_JAVA;
      case '$':
        return VARIABLE_DB;
      default:
        return VARIABLE_NET;

    }
  }

  public int getAnotherNo() {
    return anotherNo;
  }

  public void setAnotherNo(int anotherNo) {
    this.anotherNo = anotherNo;
  }

  public int getTokenNo() {
    return tokenNo;
  }

  public void setTokenNo(int tokenNo) {
    this.tokenNo = tokenNo;
  }

  public boolean isHasVariable() {
    return hasVariable;
  }

  public void setHasVariable(boolean hasVariable) {
    this.hasVariable = hasVariable;
  }

  public boolean isOr() {
    return isOr;
  }

  public void setOr(boolean or) {
    isOr = or;
  }

  public boolean isTopLevel() {
    return topLevel;
  }

  public void setTopLevel(boolean topLevel) {
    this.topLevel = topLevel;
  }

  public boolean isHasBracket() {
    return hasBracket;
  }

  public void setHasBracket(boolean hasBracket) {
    this.hasBracket = hasBracket;
  }

  public List<Token> getChildren() {
    return children;
  }

  public void setChildren(List<Token> children) {
    this.children = children;
  }

  public Token getNextToken() {
    return nextToken;
  }

  public void setNextToken(Token nextToken) {
    this.nextToken = nextToken;
  }

  public Token getPrevToken() {
    return prevToken;
  }

  public void setPrevToken(Token prevToken) {
    this.prevToken = prevToken;
  }

  /**
   * The token text is null until set, and toString returns it as is, so printing a fresh token
   * yields null.
   */
  private String token = null;
  private int tokenType = 0;
  private int startIndex = 0;
  private int endIndex = 0;
  private boolean hasBracket = false;
  private boolean isOr = false;
  private boolean hasVariable = false;
  private int tokenNo = 0;
  private int anotherNo = 0;
  private boolean topLevel = false;
  private int subTokenType = 0;
  private boolean singleChar = false;
  private char charToken = ' ';

  /**
   * These codes share their values with the RELATION_* and type codes (0 is VARIABLE_JAVA,
   * RELATION_EQ and LEFT_BRACKET alike), so a code only has meaning alongside the field it came
   * from.
   */
  public static final int VARIABLE_JAVA = 0;
  public static final int VARIABLE_DB = 1;
  public static final int VARIABLE_NET = 2;

  /**
   * prevToken and nextToken are null at the ends of a chain. children starts as an empty list, so
   * getChildren is non-null unless setChildren(null) is called.
   */
  private Token nextToken = null;
  private Token prevToken = null;
  private List<Token> children = new ArrayList<Token>();

  /**
   * Scans for +, -, * or / at any position after the first. Example: "-5" gives false because its
   * only operator is at index 0, while "a-b" and "2*x" give true. Null or empty input gives false.
   */
  public static boolean isExpression(String expr) {
    if (expr == null || expr.isEmpty()) {
      return false;
    }
    for (int i = 0; i < expr.length(); i++) {
      char c = expr.charAt(i);
      // The i != 0 test lets a leading sign such as "-" or "+" pass without marking the text as an
      // expression.
      if (i != 0 && (c == '+' || c == '-' || c == '*' || c == '/')) {
        return true;
      }
    }
    return false;
  }

  /**
   * Relation codes are a separate number space from the token-type codes below, and the same int
   * means different things in each.
   */
  public static final int RELATION_EQ = 0;
  public static final int RELATION_NE = 1;
  public static final int RELATION_GT = 2;
  public static final int RELATION_LT = 3;
  public static final int RELATION_GTE = 4;
  public static final int RELATION_LTE = 5;

  public static final int RELATION_NOT = 6;

  /**
   * Unknown operators fall back to RELATION_EQ, so a bad operator cannot be told apart from "=".
   */
  public static int getSubTokenType(String token) {
    // Matching is exact and case-sensitive, and a null token makes the string switch throw
    // NullPointerException.
    switch (token) {
      case "=":
        return RELATION_EQ;
      case "!=":
      case "<>":
        return RELATION_NE;
      case ">":
        return RELATION_GT;
      case "<":
        return RELATION_LT;
      case ">=":
        return RELATION_GTE;
      case "<=":
        return RELATION_LTE;
      case "!":
        return RELATION_NOT;
      default:
        return RELATION_EQ;
    }
  }

  public static int getTokenType(String token) {
    // Keywords match only in lower case, so "AND" is not AND and falls to the default branch. A
    // null token throws NullPointerException from the string switch.
    switch (token) {
      case "and":
        return AND;
      case "union":
        return UNION;
      case "as":
        return AS;
      case "all":
        return ALL;
      case "or":
        return OR;
      case "not":
        return NOT;
      case "like":
        return LIKE;
      case "between":
        return BETWEEN;
      case "in":
        return IN;
      case "inner":
        return INNER;
      case "left":
        return LEFT;
      case "right":
        return RIGHT;
      case "join":
        return JOIN;
      case "limit":
        return LIMIT;
      case "on":
        return ON;
      case "case":
        return CASE;
      case "else":
        return ELSE;
      case "then":
        return THEN;
      case "when":
        return WHEN;
      case "end":
        return END;
      case "select":
        return SELECT;
      case "from":
        return FROM;
      case "group":
        return GROUP;
      case "having":
        return HAVING;
      case "order":
        return ORDER;
      case "where":
        return WHERE;
      case "begin":
        return BEGIN;
      case "outer":
        return OUTER;
      case "by":
        return BY;
      case "is":
        return IS;
      case "true":
        return TRUE;
      case "false":
        return FALSE;
      case "null":
        return NULL;
      case "isnull":
        return ISNULL;
      case "nulls":
        return NULLS;
      case "full":
        return FULL;
      case "with":
        return WITH;
      case "offset":
        return OFFSET;
      case "last":
        return LAST;
      case "asc":
        return ASC;
      case "desc":
        return DESC;
      default: {
        // Any dot makes the text a field name. Example: "t.id" gives FIELD_NAME, while "count" or
        // "id" gives FIELDORFUNCTIONNAME.
        if (token.indexOf('.') >= 0) {
          return FIELD_NAME;
        }
        return FIELDORFUNCTIONNAME;
      }
    }
  }

  /**
   * getTokenType never returns most of these codes, such as STRING, NUMBER, COMMA or FUNCTION.
   * They reach a token only through setTokenType.
   */
  public static final int LEFT_BRACKET = 0;
  public static final int RIGHT_BRACKET = 1;
  public static final int COMMA = 2;
  public static final int RELATION_OPERATOR = 3;
  public static final int FIELD_NAME = 4;
  public static final int AND = 5;
  public static final int OR = 6;
  public static final int NOT = 7;
  public static final int LIKE = 8;
  public static final int ASK = 9;
  public static final int BETWEEN = 10;
  public static final int ON = 11;
  public static final int JOIN = 12;
  public static final int WHERE = 13;
  public static final int LEFT = 14;
  public static final int RIGHT = 15;
  public static final int INNER = 16;
  public static final int IN = 17;
  public static final int SELECT = 18;
  public static final int FROM = 19;
  public static final int UNKNOW = 20;
  public static final int ORDER = 21;
  public static final int GROUP = 22;
  public static final int STRING = 23;
  public static final int NUMBER = 24;
  public static final int COMPLEX = 25;
  public static final int HAVING = 26;
  public static final int FUNCTION = 27;
  public static final int OUTER = 28;
  public static final int SUBQUERY = 29;
  public static final int SUBEXPRESSION = 30;
  public static final int AS = 31;
  public static final int UNION = 32;
  public static final int ALL = 33;
  public static final int LIMIT = 34;
  public static final int FIELDORFUNCTIONNAME = 35;
  public static final int CASE = 36;
  public static final int WHEN = 37;
  public static final int END = 38;
  public static final int ELSE = 39;
  public static final int THEN = 40;
  public static final int BEGIN = 41;
  public static final int BY = 42;
  public static final int JSONOP = 43;
  public static final int PLUSOP = 44;
  public static final int DOUBLEVAR = 45;
  public static final int TRUE = 46;
  public static final int FALSE = 47;
  public static final int NULL = 48;
  public static final int OFFSET = 49;
  public static final int DESC = 50;
  public static final int ASC = 51;
  public static final int NULLS = 52;
  public static final int LAST = 53;
  public static final int IS = 54;
  public static final int WITH = 55;
  public static final int FULL = 56;
  public static final int ISNULL = 57;

  public static final int FIELD = 58;

  public static final int FIELDS = 59;

  /**
   * A missing key or a null value leaves that field unchanged. Values are converted through
   * GenericBase.__getString and __getInt. A tokenName entry also resets tokenType to the code
   * derived from the text, overwriting any type set earlier. A null map throws
   * NullPointerException on the first containsKey.
   */
  public void setDataFromMap(Map<String, Object> values) {
    Object val = null;
    if (values.containsKey("tokenName")) {
      val = values.get("tokenName");
      if (val != null) {
        this.setToken(GenericBase.__getString(val));
        this.setTokenType(getTokenType(this.getToken()));
      }
    }
    if (values.containsKey("startIndex")) {
      val = values.get("startIndex");
      if (val != null) {
        this.setStartIndex(GenericBase.__getInt(val));
      }
    }
    if (values.containsKey("endIndex")) {
      val = values.get("endIndex");
      if (val != null) {
        this.setEndIndex(GenericBase.__getInt(val));
      }
    }
  }

  /**
   * Checks the type code against word-like token types.
   */
  public boolean isWordToken() {
    // FIELDORFUNCTIONNAME is not in the set, so a plain name such as "id" is not a word token,
    // while a dotted name such as "t.id" (FIELD_NAME) is.
    return tokenType == AND ||
        tokenType == OR ||
        tokenType == NOT ||
        tokenType == LIKE ||
        tokenType == BETWEEN ||
        tokenType == FIELD_NAME ||
        tokenType == IN;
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

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

  @Override
  public String toString() {
    // Returns the raw text without the type or span.
    return token;
  }

}
