/*
 * Holds one community area entry together with the query that produced it.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 社区区域信息
 */
public class Community {
    /**
     * New instances start with these defaults rather than nulls: code 0, id "*" and empty strings
     * elsewhere.
     */
    public int requestCode = 0;
    public String returnId = "*";
    public String returnName = "";
    public String queryType = "";
    public String queryId = "";
}
