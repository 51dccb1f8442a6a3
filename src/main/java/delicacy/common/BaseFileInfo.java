/*
 * Describes a file being moved between machines: ids, name and key, sizes, details of the sending
 * machine and user, transfer direction, compression and resume state. toJSONString writes each
 * non-null property as a name-value pair through the inherited wrap helpers. setDataFromMap reads
 * the same twenty-one names back, converting each value with the inherited __get helpers.
 * Completed size, location code and last operate time are reachable only through their getters and
 * setters, and neither conversion touches them. Several Boolean and Long fields start with values,
 * so a freshly made object already writes some entries.
 */
package delicacy.common;

import java.util.Date;
import java.util.Map;

/**
 * 基础的文件对象 实现了基本属性
 */
public class BaseFileInfo extends GenericBase
{
    /**
     * 键值
     */
    private Integer __fileId;

    /**
     * 文件名
     */
    private String __fileName;

    /**
     * 源文件信息 用于文件传输
     */
    private String __fileKey;

    /**
     * 文件大小
     */
    private Long __fileSize;

    /**
     * 原始大小
     */
    private Long __originalSize;

    /**
     * 源传输信息 传送一方产生
     */
    private String __transferKey;

    /**
     * 源机器信息
     */
    private String __srcMacAddress;

    /**
     * 源机器信息
     */
    private String __srcIpAddress;

    /**
     * 源机器信息
     */
    private String __srcPublicAddress;

    /**
     * 源设备信息
     */
    private String __srcMachineName;

    /**
     * 请求的处理器信息
     */
    private String __requestProcessorName;

    /**
     * 源机器用户编号
     */
    private Integer __srcUserId;

    /**
     * 源机器公司编号
     */
    private Integer __srcCompanyId;

    /**
     * 源机器工作地标识
     */
    private Integer __srcWorkplaceId;

    /**
     * The reference fields start null except those given values in their declarations:
     * isTransferFile and isUpload true, isCompressed and isContinueTransfer false,
     * continuePosition 0. The int fields completedSize and whereFileIs start at 0.
     */
    public BaseFileInfo()
    {
    }

    public Boolean getIsCompressed()
    {
        return __isCompressed;
    }

    public void setIsCompressed(Boolean __isCompressed)
    {
        this.__isCompressed = __isCompressed;
    }

    public Long getOriginalSize()
    {
        return __originalSize;
    }

    public void setOriginalSize(Long __originalSize)
    {
        this.__originalSize = __originalSize;
    }

    public String getRequestProcessorName()
    {
        return __requestProcessorName;
    }

    public void setRequestProcessorName(String __requestProcessorName)
    {
        this.__requestProcessorName = __requestProcessorName;
    }

    public Boolean getIsContinueTransfer()
    {
        return __isContinueTransfer;
    }

    public void setIsContinueTransfer(Boolean __isContinueTransfer)
    {
        this.__isContinueTransfer = __isContinueTransfer;
    }

    public Long getContinuePosition()
    {
        return __continuePosition;
    }

    public void setContinuePosition(Long __continuePosition)
    {
        this.__continuePosition = __continuePosition;
    }

    /**
     * Last operate time is neither written by toJSONString nor read by setDataFromMap. An object
     * rebuilt from its own JSON loses it unless it is copied separately.
     */
    public Date getLastOperateTime()
    {
        return __lastOperateTime;
    }

    public void setLastOperateTime(Date __lastOperateTime)
    {
        this.__lastOperateTime = __lastOperateTime;
    }

    public Boolean getIsUpload()
    {
        return __isUpload;
    }

    public void setIsUpload(Boolean __isUpload)
    {
        this.__isUpload = __isUpload;
    }

    /**
     * whereFileIs is neither written nor read by the JSON and map conversions, so it must be
     * carried over by hand when objects are rebuilt.
     */
    public int getWhereFileIs()
    {
        return __whereFileIs;
    }

    public void setWhereFileIs(int __whereFileIs)
    {
        this.__whereFileIs = __whereFileIs;
    }

    public Integer getProjectId()
    {
        return __projectId;
    }

    public void setProjectId(Integer __projectId)
    {
        this.__projectId = __projectId;
    }

    public String getTempFileName()
    {
        return __tempFileName;
    }

    public void setTempFileName(String __tempFileName)
    {
        this.__tempFileName = __tempFileName;
    }

    /**
     * Completed size is an int while the file sizes are Long, so values above Integer.MAX_VALUE
     * cannot be held here. It is also left out of both conversions.
     */
    public int getCompletedSize()
    {
        return __completedSize;
    }

    public void setCompletedSize(int __completedSize)
    {
        this.__completedSize = __completedSize;
    }

    public Integer getSrcWorkplaceId()
    {
        return __srcWorkplaceId;
    }

    public void setSrcWorkplaceId(Integer __srcWorkplaceId)
    {
        this.__srcWorkplaceId = __srcWorkplaceId;
    }

    public String getTransferKey()
    {
        return __transferKey;
    }

    public void setTransferKey(String __transferKey)
    {
        this.__transferKey = __transferKey;
    }

    public String getSrcMacAddress()
    {
        return __srcMacAddress;
    }

    public void setSrcMacAddress(String __srcMacAddress)
    {
        this.__srcMacAddress = __srcMacAddress;
    }

    public String getSrcIpAddress()
    {
        return __srcIpAddress;
    }

    public void setSrcIpAddress(String __srcIpAddress)
    {
        this.__srcIpAddress = __srcIpAddress;
    }

    public String getSrcPublicAddress()
    {
        return __srcPublicAddress;
    }

    public void setSrcPublicAddress(String __srcPublicAddress)
    {
        this.__srcPublicAddress = __srcPublicAddress;
    }

    public String getSrcMachineName()
    {
        return __srcMachineName;
    }

    public void setSrcMachineName(String __srcMachineName)
    {
        this.__srcMachineName = __srcMachineName;
    }

    public Integer getSrcUserId()
    {
        return __srcUserId;
    }

    public void setSrcUserId(Integer __srcUserId)
    {
        this.__srcUserId = __srcUserId;
    }

    public Integer getSrcCompanyId()
    {
        return __srcCompanyId;
    }

    public void setSrcCompanyId(Integer __srcCompanyId)
    {
        this.__srcCompanyId = __srcCompanyId;
    }

    /**
     * Writes pairs in a fixed order: the Integer ids, then the string properties, then sizes,
     * resume position, project and temp name, then the four flags. A null property is skipped
     * entirely rather than written as null. The method adds no surrounding braces of its own.
     */
    @Override
    public String toJSONString()
    {
        StringBuilder sb = new StringBuilder();

        // count is passed to each wrap call and rises only when a pair is written, so it always
        // equals the number of pairs already written.
        int count = 0;

        if (getFileId() != null)
        {
            sb.append(__wrapNumber(count++, "fileId", getFileId()));
        }

        if (getSrcUserId() != null)
        {
            sb.append(__wrapNumber(count++, "srcUserId", getSrcUserId()));
        }

        if (getSrcCompanyId() != null)
        {
            sb.append(__wrapNumber(count++, "srcCompanyId", getSrcCompanyId()));
        }

        if (getSrcWorkplaceId() != null)
        {
            sb.append(__wrapNumber(count++, "srcWorkplaceId", getSrcWorkplaceId()));
        }

        if (getFileName() != null)
        {
            sb.append(__wrapString(count++, "fileName", getFileName()));
        }

        if (getTransferKey() != null)
        {
            sb.append(__wrapString(count++, "transferKey", getTransferKey()));
        }

        if (getSrcMacAddress() != null)
        {
            sb.append(__wrapString(count++, "srcMacAddress", getSrcMacAddress()));
        }

        if (getSrcIpAddress() != null)
        {
            sb.append(__wrapString(count++, "srcIpAddress", getSrcIpAddress()));
        }

        if (getSrcPublicAddress() != null)
        {
            sb.append(__wrapString(count++, "srcPublicAddress", getSrcPublicAddress()));
        }

        if (getSrcMachineName() != null)
        {
            sb.append(__wrapString(count++, "srcMachineName", getSrcMachineName()));
        }

        if (getRequestProcessorName() != null)
        {
            sb.append(__wrapString(count++, "requestProcessorName", getRequestProcessorName()));
        }

        if (getFileKey() != null)
        {
            sb.append(__wrapString(count++, "fileKey", getFileKey()));
        }

        if (getFileSize() != null)
        {
            sb.append(__wrapNumber(count++, "fileSize", getFileSize()));
        }

        if (getOriginalSize() != null)
        {
            sb.append(__wrapNumber(count++, "originalSize", getOriginalSize()));
        }

        // Because of the field defaults, a new untouched object writes exactly five pairs. They
        // are continuePosition 0, isTransferFile true, isUpload true, isCompressed false and
        // isContinueTransfer false. Setting one of these fields to null drops its pair.
        if (getContinuePosition() != null)
        {
            sb.append(__wrapNumber(count++, "continuePosition", getContinuePosition()));
        }

        if (getProjectId() != null)
        {
            sb.append(__wrapNumber(count++, "projectId", getProjectId()));
        }

        if (getTempFileName() != null)
        {
            sb.append(__wrapString(count++, "tempFileName", getTempFileName()));
        }

        if (getIsTransferFile() != null)
        {
            sb.append(__wrapBoolean(count++, "isTransferFile", getIsTransferFile()));
        }

        if (getIsUpload() != null)
        {
            sb.append(__wrapBoolean(count++, "isUpload", getIsUpload()));
        }

        if (getIsCompressed() != null)
        {
            sb.append(__wrapBoolean(count++, "isCompressed", getIsCompressed()));
        }

        if (getIsContinueTransfer() != null)
        {
            sb.append(__wrapBoolean(count++, "isContinueTransfer", getIsContinueTransfer()));
        }

        return sb.toString();
    }

    /**
     * 从map对象设置信息 {@inheritDoc}
     */
    @Override
    @SuppressWarnings("null")
    public void setDataFromMap(Map<String, Object> values)
    {
        // Each key is looked up once, and a missing key or a null value leaves the field as it
        // was. Defaults therefore survive, and a partial map updates only the keys it names. Ids
        // and projectId are converted with __getInt, sizes and continuePosition with __getLong,
        // flags with __getBoolean and the rest with __getString. The lookup order differs from
        // toJSONString's write order, but the key set is the same, so a new property needs an
        // entry in both. A null map throws NullPointerException at the first get.
        Object val;
        if ((val = values.get("fileId")) != null)
        {
            this.setFileId(GenericBase.__getInt(val));
        }

        if ((val = values.get("srcUserId")) != null)
        {
            this.setSrcUserId(GenericBase.__getInt(val));
        }

        if ((val = values.get("srcCompanyId")) != null)
        {
            this.setSrcCompanyId(GenericBase.__getInt(val));
        }

        if ((val = values.get("srcWorkplaceId")) != null)
        {
            this.setSrcWorkplaceId(GenericBase.__getInt(val));
        }

        if ((val = values.get("fileName")) != null)
        {
            this.setFileName(GenericBase.__getString(val));
        }

        if ((val = values.get("fileKey")) != null)
        {
            this.setFileKey(GenericBase.__getString(val));
        }

        if ((val = values.get("transferKey")) != null)
        {
            this.setTransferKey(GenericBase.__getString(val));
        }

        if ((val = values.get("srcMacAddress")) != null)
        {
            this.setSrcMacAddress(GenericBase.__getString(val));
        }

        if ((val = values.get("srcIpAddress")) != null)
        {
            this.setSrcIpAddress(GenericBase.__getString(val));
        }

        if ((val = values.get("srcPublicAddress")) != null)
        {
            this.setSrcPublicAddress(GenericBase.__getString(val));
        }

        if ((val = values.get("srcMachineName")) != null)
        {
            this.setSrcMachineName(GenericBase.__getString(val));
        }

        if ((val = values.get("requestProcessorName")) != null)
        {
            this.setRequestProcessorName(GenericBase.__getString(val));
        }

        // fileSize, originalSize and continuePosition are read as Long, so values beyond the int
        // range are kept.
        if ((val = values.get("fileSize")) != null)
        {
            this.setFileSize(GenericBase.__getLong(val));
        }

        if ((val = values.get("originalSize")) != null)
        {
            this.setOriginalSize(GenericBase.__getLong(val));
        }

        if ((val = values.get("continuePosition")) != null)
        {
            this.setContinuePosition(GenericBase.__getLong(val));
        }

        if ((val = values.get("projectId")) != null)
        {
            this.setProjectId(GenericBase.__getInt(val));
        }

        if ((val = values.get("tempFileName")) != null)
        {
            this.setTempFileName(GenericBase.__getString(val));
        }

        if ((val = values.get("isTransferFile")) != null)
        {
            this.setIsTransferFile(GenericBase.__getBoolean(val));
        }

        if ((val = values.get("isUpload")) != null)
        {
            this.setIsUpload(GenericBase.__getBoolean(val));
        }

        if ((val = values.get("isCompressed")) != null)
        {
            this.setIsCompressed(GenericBase.__getBoolean(val));
        }

        if ((val = values.get("isContinueTransfer")) != null)
        {
            this.setIsContinueTransfer(GenericBase.__getBoolean(val));
        }
    }

    /**
     * isTransferFile starts true, so it appears in toJSONString output until it is explicitly set
     * to null.
     */
    private Boolean __isTransferFile = true;

    /**
     * 已完成的长度
     */
    private int __completedSize = 0;

    /**
     * 所属的项目编号
     */
    private Integer __projectId;

    /**
     * 是否为断点续传
     */
    private Boolean __isContinueTransfer = false;

    /**
     * 续传时需要用到，从这个断点开传
     */
    private Long __continuePosition = 0L;

    /**
     * 临时文件名
     */
    private String __tempFileName;

    /**
     * 这个是判断是上传还是下载的属性
     */
    private Boolean __isUpload = true;

    /**
     * 压缩标识
     */
    private Boolean __isCompressed = false;

    /**
     * 文件在哪里
     */
    private int __whereFileIs = 0;

    /**
     * 最后一次操作时间
     */
    private Date __lastOperateTime;

    /**
     * @return 文件编号
     */
    public Integer getFileId()
    {
        return __fileId;
    }

    public void setFileId(Integer __fileId)
    {
        this.__fileId = __fileId;
    }

    public String getFileName()
    {
        return __fileName;
    }

    public void setFileName(String __fileName)
    {
        this.__fileName = __fileName;
    }

    public String getFileKey()
    {
        return __fileKey;
    }

    public void setFileKey(String __fileKey)
    {
        this.__fileKey = __fileKey;
    }

    public Long getFileSize()
    {
        return __fileSize;
    }

    public void setFileSize(Long __fileSize)
    {
        this.__fileSize = __fileSize;
    }

    /**
     * 是否传输的文件
     *
     * @return 是否传输文件
     */
    public Boolean getIsTransferFile()
    {
        return __isTransferFile;
    }

    public void setIsTransferFile(Boolean __isTransferFile)
    {
        this.__isTransferFile = __isTransferFile;
    }
}
