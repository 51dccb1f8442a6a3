/*
 * Holds a tree node: id, title, check and expand flags, an attached attribute object, user data
 * and child nodes. toJSONString renders the node and, recursively, its children as nested JSON.
 * Static helpers print a tree to standard output, serialize a list of roots and find a node by id
 * with a depth-first search. Only id and title are read back from a map.
 */
package delicacy.common;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 通用树节点
 *
 */
public class BaseTreeNode extends GenericBase
{

    private Integer __id;

    //节点名称
    private String __title;

    private Boolean __checked;

    private Boolean __expanded;

    private GenericBase __attr;

    private Map __userData;

    //子列表
    private List<BaseTreeNode> __children;

    public Integer getId()
    {
        return __id;
    }

    public void setId(Integer id)
    {
        this.__id = id;
    }

    public String getTitle()
    {
        return __title;
    }

    public void setTitle(String title)
    {
        this.__title = title;
    }

    public GenericBase getAttr()
    {
        return __attr;
    }

    public void setAttr(GenericBase attr)
    {
        this.__attr = attr;
    }

    public List<BaseTreeNode> getChildren()
    {
        return __children;
    }

    public void setChildren(List<BaseTreeNode> children)
    {
        this.__children = children;
    }

    /**
     * Returns the same text as toJSONString, so a node is written the same way through either
     * call.
     */
    @Override
    public String toJSON()
    {
        return toJSONString();
    }

    /**
     * Writes id, then the title twice, once as title and once as text, then checked, expanded and
     * any user-data pairs. Next comes an attr object that is always present, repeating id and
     * title and followed by the attached object's pairs. Last is either a children array or leaf
     * true. Example: a node with only id 5 and no children gives id 5, attr holding id 5, and leaf
     * true.
     */
    @Override
    public String toJSONString()
    {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        sb.append("{");
        {
            if (this.__id != null)
            {
                sb.append(__wrapNumber(count, "id", __id));
                count++;
            }
            if (this.__title != null)
            {
                sb.append(__wrapString(count, "title", __title));
                count++;
            }
            if (this.__title != null)
            {
                sb.append(__wrapString(count, "text", __title));
                count++;
            }
            if (this.__checked != null)
            {
                sb.append(__wrapBoolean(count, "checked", __checked));
                count++;
            }
            if (this.__expanded != null)
            {
                sb.append(__wrapBoolean(count, "expanded", __expanded));
                count++;
            }
            // An empty map is skipped. Otherwise the text from MapUtils.toJSONString is placed
            // directly inside this object, after a comma, rather than under its own key.
            if (this.__userData != null && !this.__userData.isEmpty())
            {
                if (count > 0)
                {
                    sb.append(',');
                }
                //个性化设置
                sb.append(MapUtils.toJSONString(__userData));
                count++;
            }
        }

        if (count > 0)
        {
            sb.append(',');
        }
        int attrCount = 0;
        sb.append("\"attr\":");
        sb.append('{');
        {
            if (this.__id != null)
            {
                sb.append(__wrapNumber(attrCount, "id", __id));
                attrCount++;
            }
            if (this.__title != null)
            {
                sb.append(__wrapString(attrCount, "title", __title));
                attrCount++;
            }
            // The attached object's toJSONString pairs go inside attr next to id and title,
            // separated by a comma when either was written.
            if (this.__attr != null)
            {
                if (attrCount > 0)
                {
                    sb.append(',');
                }
                sb.append(__attr.toJSONString());
            }
        }
        sb.append('}');//end attr

        // attr is always written, so count is bumped here, and the children or leaf entry that
        // follows is always preceded by a comma.
        count++;

        // An empty children list is treated the same as no list and yields leaf true.
        if (this.__children != null && !this.__children.isEmpty())
        {
            if (count > 0)
            {
                sb.append(',');
            }
            sb.append("\"children\":");
            sb.append('[');
            int c = 0;
            for (BaseTreeNode n : this.__children)
            {
                if (c++ > 0)
                {
                    sb.append(',');
                }
                sb.append(n.toJSONString());
            }//end children for
            sb.append(']');//end children
        }
        else
        {
            if (count > 0)
            {
                sb.append(",");
            }
            sb.append("\"leaf\":true");
        }

        sb.append("}");
        return sb.toString();
    }//end toJSONString

    /**
     * @param root  根节点
     * @param space 缩进
     */
    public static void printTree(BaseTreeNode root, String space)
    {
        // Prints in preorder, one line per node: indent, id, a dash, then the title. Each level
        // down adds one tab to the indent.
        System.out.printf("%1$s%2$d - %3$s\n", space, root.getId(), root.getTitle());
        if (root.getChildren() == null)
        {
            return;
        }
        if (root.getChildren().isEmpty())
        {
            return;
        }
        root.getChildren().forEach(c -> {
            printTree(c, space + "\t");
        });
    }

    /**
     * Joins each node's toJSONString into a JSON array. An empty list gives [], and a null list
     * throws NullPointerException.
     */
    public static String toJSON(List<BaseTreeNode> nodes)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int count = 0;
        for (BaseTreeNode n : nodes)
        {
            if (count++ > 0)
            {
                sb.append(',');
            }
            sb.append(n.toJSONString());
        }//end for
        sb.append(']');
        return sb.toString();
    }

    //根据给定的编号获得节点对象
    public static BaseTreeNode getNodeById(List<BaseTreeNode> root, Integer id)
    {
        // Searches each root's subtree in list order and returns the first match. When ids repeat,
        // the node earliest in depth-first order wins. Returns null if nothing matches.
        for (BaseTreeNode n : root)
        {
            BaseTreeNode treeNode = getNodeById(n, id);
            if (treeNode != null)
            {
                return treeNode;
            }
        }//end for
        return null;
    }

    public static BaseTreeNode getNodeById(BaseTreeNode node, Integer id)
    {
        // Objects.equals lets a null id match a node whose id is null. The node itself is checked
        // before its children.
        if (Objects.equals(node.getId(), id))
        {
            return node;
        }
        if (BaseHelpUtils.isNullOrEmpty(node.getChildren()))
        {
            return null;
        }
        for (BaseTreeNode n : node.getChildren())
        {
            BaseTreeNode treeNode = getNodeById(n, id);
            if (treeNode != null)
            {
                return treeNode;
            }
        }
        return null;
    }

    /**
     * 从map对象设置信息 {@inheritDoc}
     */
    @Override
    public void setDataFromMap(Map<String, Object> values)
    {
        // Only id and title are read; the flags, attr, user data and children keep their current
        // values.
        Object val;
        if ((val = values.get("id")) != null)
        {
            this.setId(GenericBase.__getInt(val));
        }
        if ((val = values.get("title")) != null)
        {
            this.setTitle(GenericBase.__getString(val));
        }
    }

    public Boolean getChecked()
    {
        return __checked;
    }

    public void setChecked(Boolean __checked)
    {
        this.__checked = __checked;
    }

    public Boolean getExpanded()
    {
        return __expanded;
    }

    public void setExpanded(Boolean __expanded)
    {
        this.__expanded = __expanded;
    }

    public Map getUserData()
    {
        return __userData;
    }

    public void setUserData(Map __userData)
    {
        this.__userData = __userData;
    }

}
