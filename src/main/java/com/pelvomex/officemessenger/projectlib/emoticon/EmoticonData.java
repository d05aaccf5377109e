/*
 * Holds one emoticon entry: an ordering key, a type, a category label, a formatted number string
 * and a drawable resource id. Only the key can change after construction, and the category and
 * number are exposed only through toString.
 */
package com.pelvomex.officemessenger.projectlib.emoticon;

public class EmoticonData {
    /**
     * Left non-final so the loader can renumber entries after they are built, and the manager's
     * map is keyed by this value.
     */
    private long m_nKey;
    private final int m_nType;
    private final String m_strCategory;
    private final String m_strNumber;
    private final int m_nResourceNum;

    public EmoticonData(long key, int type, String category, String number, int num) {
        m_nKey = key;
        m_nType = type;
        m_strCategory = category;
        m_strNumber = number;
        m_nResourceNum = num;
    }

    public long getKey() {
        return m_nKey;
    }

    public int getResourceNum() {
        return m_nResourceNum;
    }

    public int getType() {
        return m_nType;
    }

    @Override
    public String toString() {
        return "EmoticonData{" +
                "m_nKey=" + m_nKey +
                ", m_nType=" + m_nType +
                ", m_strCategory='" + m_strCategory + '\'' +
                ", m_strNumber='" + m_strNumber + '\'' +
                ", m_nResourceNum=" + m_nResourceNum +
                '}';
    }

    public void setKey(long key) {
        this.m_nKey = key;
    }

}
