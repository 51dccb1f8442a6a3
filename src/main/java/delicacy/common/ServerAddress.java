/*
 * Holds connection and identity settings and turns them into text through toJSONString. The
 * settings are the socket and storage server addresses and ports, the local MAC, IP and machine
 * name, a working directory, the current user, company and workplace ids, and two server-presence
 * flags. Every field has a plain getter and setter with no checks. toJSONString reads each of the
 * thirteen fields back through its getter and passes it to a wrapping helper inherited from
 * GenericBase.
 */
package delicacy.common;

import java.util.Map;

public class ServerAddress extends GenericBase {


  public Boolean getHasSocketServer() {
    return __hasSocketServer;
  }

  public void setHasSocketServer(Boolean __hasSocketServer) {
    this.__hasSocketServer = __hasSocketServer;
  }

  public Boolean getHasStorageServer() {
    return __hasStorageServer;
  }

  public void setHasStorageServer(Boolean __hasStorageServer) {
    this.__hasStorageServer = __hasStorageServer;
  }

  public String getWorkDir() {
    return __workDir;
  }

  public void setWorkDir(String __workDir) {
    this.__workDir = __workDir;
  }

  @Override
  public String toJSONString() {
    // Fields are written in a fixed order that differs from the declaration order: the five
    // numbers, then the six strings, then the two booleans. A null field is skipped and does not
    // advance count, so each helper receives the number of pieces already appended. Example: a
    // fresh instance with only workDir set gives socketServerPort 0, storageServerPort 1, workDir
    // 2, hasSocketServer 3, hasStorageServer 4.
    StringBuilder sb = new StringBuilder();
    int count = 0;
    // Each field is tested for null before it is wrapped, so only set values reach the helpers.
    if (getSocketServerPort() != null) {
      sb.append(__wrapNumber(count++, "socketServerPort", getSocketServerPort()));
    }
    if (getStorageServerPort() != null) {
      sb.append(__wrapNumber(count++, "storageServerPort", getStorageServerPort()));
    }
    if (getCurrentUserId() != null) {
      sb.append(__wrapNumber(count++, "currentUserId", getCurrentUserId()));
    }
    if (getCurrentCompanyId() != null) {
      sb.append(__wrapNumber(count++, "currentCompanyId", getCurrentCompanyId()));
    }
    if (getCurrentWorkplaceId() != null) {
      sb.append(__wrapNumber(count++, "currentWorkplaceId", getCurrentWorkplaceId()));
    }
    if (getWorkDir() != null) {
      sb.append(__wrapString(count++, "workDir", getWorkDir()));
    }
    if (getSocketServerAddress() != null) {
      sb.append(__wrapString(count++, "socketServerAddress", getSocketServerAddress()));
    }
    if (getStorageServerAddress() != null) {
      sb.append(__wrapString(count++, "storageServerAddress", getStorageServerAddress()));
    }
    if (getLocalMacAddress() != null) {
      sb.append(__wrapString(count++, "localMacAddress", getLocalMacAddress()));
    }
    if (getLocalIpAddress() != null) {
      sb.append(__wrapString(count++, "localIpAddress", getLocalIpAddress()));
    }
    if (getLocalMachineName() != null) {
      sb.append(__wrapString(count++, "localMachineName", getLocalMachineName()));
    }
    if (getHasSocketServer() != null) {
      sb.append(__wrapBoolean(count++, "hasSocketServer", getHasSocketServer()));
    }
    if (getHasStorageServer() != null) {
      sb.append(__wrapBoolean(count++, "hasStorageServer", getHasStorageServer()));
    }

    // Only the wrapped pieces are concatenated here and nothing is added around them. If every
    // field has been set to null, the result is the empty string.
    return sb.toString();
  }

  @Override
  public void setDataFromMap(Map<String, Object> values) {

  }

  /**
   * Addresses, local machine details, ids and workDir start as null, so they stay out of
   * toJSONString until a setter fills them.
   */
  private String __socketServerAddress;

  private String __storageServerAddress;

  /**
   * The ports start at fixed defaults rather than null, so toJSONString includes them unless a
   * caller sets them to null.
   */
  private Integer __socketServerPort = 7137;

  private Integer __storageServerPort = 7138;

  private String __localMacAddress;

  private String __localIpAddress;

  private String __localMachineName;

  private Integer __currentUserId;

  private Integer __currentCompanyId;

  private Integer __currentWorkplaceId;

  private String __workDir;

  /**
   * Both flags start as false rather than null, so a fresh instance still serializes them.
   */
  private Boolean __hasSocketServer = false;

  private Boolean __hasStorageServer = false;

  /**
   * Leaves every field at its initializer value: ports at their defaults, flags false, everything
   * else null.
   */
  public ServerAddress() {
  }

  public String getSocketServerAddress() {
    return __socketServerAddress;
  }


  public void setSocketServerAddress(String __socketServerAddress) {
    this.__socketServerAddress = __socketServerAddress;
  }


  public String getStorageServerAddress() {
    return __storageServerAddress;
  }


  public void setStorageServerAddress(String __storageServerAddress) {
    this.__storageServerAddress = __storageServerAddress;
  }


  public Integer getSocketServerPort() {
    return __socketServerPort;
  }


  public void setSocketServerPort(Integer __socketServerPort) {
    this.__socketServerPort = __socketServerPort;
  }


  public Integer getStorageServerPort() {
    return __storageServerPort;
  }


  public void setStorageServerPort(Integer __storageServerPort) {
    this.__storageServerPort = __storageServerPort;
  }


  public String getLocalMacAddress() {
    return __localMacAddress;
  }


  public void setLocalMacAddress(String __localMacAddress) {
    this.__localMacAddress = __localMacAddress;
  }


  public String getLocalIpAddress() {
    return __localIpAddress;
  }


  public void setLocalIpAddress(String __localIpAddress) {
    this.__localIpAddress = __localIpAddress;
  }


  public String getLocalMachineName() {
    return __localMachineName;
  }


  public void setLocalMachineName(String __localMachineName) {
    this.__localMachineName = __localMachineName;
  }


  public Integer getCurrentUserId() {
    return __currentUserId;
  }


  public void setCurrentUserId(Integer __currentUserId) {
    this.__currentUserId = __currentUserId;
  }


  public Integer getCurrentCompanyId() {
    return __currentCompanyId;
  }


  public void setCurrentCompanyId(Integer __currentCompanyId) {
    this.__currentCompanyId = __currentCompanyId;
  }


  public Integer getCurrentWorkplaceId() {
    return __currentWorkplaceId;
  }


  public void setCurrentWorkplaceId(Integer __currentWorkplaceId) {
    this.__currentWorkplaceId = __currentWorkplaceId;
  }


}
