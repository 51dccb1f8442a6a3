/*
 * Records where a token sits in a text and how it relates to other tokens. It holds the token
 * text, an optional replacement text, the texts of the neighbouring tokens, a start and end index,
 * a single parameter index and a list of them, and a parent link with a list of children forming a
 * tree. leaf is a stored flag that is not derived from children, so it stays true after children
 * are added until setLeaf(false) is called. A new instance is a leaf with no parent and with empty
 * children and parameterIndexes lists.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public class TokenPosition {

  public TokenPosition getParentToken() {
    return parentToken;
  }

  public void setParentToken(TokenPosition parentToken) {
    this.parentToken = parentToken;
  }

  public List<Integer> getParameterIndexes() {
    return parameterIndexes;
  }

  public void setParameterIndexes(List<Integer> parameterIndexes) {
    this.parameterIndexes = parameterIndexes;
  }

  public boolean isLeaf() {
    return leaf;
  }

  public void setLeaf(boolean leaf) {
    this.leaf = leaf;
  }

  public List<TokenPosition> getChildren() {
    return children;
  }

  public void setChildren(List<TokenPosition> children) {
    this.children = children;
  }


  /**
   * The plain token text. getReplacedToken and setReplacedToken read and write __replacement, the
   * text to use in place of this one.
   */
  public String getToken() {
    return __token;
  }

  public void setToken(String value) {
    __token = value;
  }

  public String getReplacedToken() {
    return __replacement;
  }

  public void setReplacedToken(String value) {
    __replacement = value;
  }

  /**
   * The neighbours are stored as plain text, unlike the parent and children, which are linked
   * TokenPosition objects.
   */
  public String getPreviousToken() {
    return __previousToken;
  }

  public void setPreviousToken(String value) {
    __previousToken = value;
  }

  public String getNextToken() {
    return __nextToken;
  }

  public void setNextToken(String value) {
    __nextToken = value;
  }

  public int getStartIndex() {
    return __startIndex;
  }

  public void setStartIndex(int value) {
    __startIndex = value;
  }

  public int getEndIndex() {
    return __endIndex;
  }

  public void setEndIndex(int value) {
    __endIndex = value;
  }

  /**
   * Holds one index alongside the parameterIndexes list, and nothing here keeps the two in step.
   */
  public int getParameterIndex() {
    return __parameterIndex;
  }

  public void setParameterIndex(int value) {
    __parameterIndex = value;
  }

  private String __token = null;

  private String __replacement = null;

  private String __previousToken =null;

  private String __nextToken =null;

  private int __startIndex = 0;

  private int __endIndex = 0;

  private int __parameterIndex = 0;

  /**
   * A null parent marks a root position. The lists start empty rather than null, so callers can
   * add to them directly.
   */
  private TokenPosition parentToken = null;

  private List<Integer> parameterIndexes = new ArrayList<Integer>();

  private boolean leaf = true;

  private boolean isor = false;

  private List<TokenPosition> children = new ArrayList<TokenPosition>();
}
