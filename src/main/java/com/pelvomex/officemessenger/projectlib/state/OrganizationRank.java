/*
 * Pairs a rank key with a name in public fields that can be changed directly as well as through
 * the setters. toString prints both; for example, key 3 and name "X" give
 * OrganizationRankData{m_nRankKey=3, m_strRank='X'}.
 */
package com.pelvomex.officemessenger.projectlib.state;

public class OrganizationRank {

    public long rankKey = 0;

    public String rankName = "";

    public void setRankKey ( long nKey ) {
        rankKey = nKey;
    }

    @Override
    public String toString ( ) {
        return "OrganizationRankData{" +
                "m_nRankKey=" + rankKey +
                ", m_strRank='" + rankName + '\'' +
                '}';
    }

    public String getRankName ( ) {
        return rankName;
    }

    public void setRankName ( String strRank ) {
        rankName = strRank;
    }
}
