/*
 * Maps the jeus_seqno table, whose rows pair a table name with its current counter stored as text,
 * and converts between those rows and plain holder objects. getObject reads the row the caller's
 * cursor already points at, execUpdateQuery packages an update with its values, and initQuery
 * seeds two counters at zero.
 */
package jeus.security.impl.atnrep.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.security.util.DBRepositoryTable;

public class SequenceNumTable extends DBRepositoryTable
{
    String tableName;
    int seqno;

    public SequenceNumTable(String vendor)
    {
        table = "jeus_seqno";

        // Sequence Column Set
        columns = new String[]{"tablename", "currentseqno"};
        columnsType = new String[]{"varchar2(30)", "varchar2(30)"};
        otherColumnsType = new String[]{"varchar(30)", "varchar(30)"};
        whereColumns = new String[]{"tablename"};
        primaryKeyColumns = new String[]{"tablename"};
        super.initSQLBuilder(vendor);
    }

    /**
     * Bare holder for getObject; no table or column metadata is set on it.
     */
    public SequenceNumTable()
    {
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public int getSeqno()
    {
        return seqno;
    }

    public void setSeqno(int seqno)
    {
        this.seqno = seqno;
    }

    public SequenceNumTable getObject(ResultSet rs)
            throws SQLException
    {
        if (rs != null)
        {
            SequenceNumTable obj = new SequenceNumTable();
            obj.setTableName(rs.getString(columns[0]));
            // The counter is text, so '0' parses to 0, and a non-numeric value throws
            // NumberFormatException.
            obj.setSeqno(Integer.parseInt(rs.getString(columns[1])));

            return obj;
        } else
        {
            return null;
        }
    }

    /**
     * Only builds the update for one counter row, keyed by tablename, with its values as
     * parameters; nothing is executed here.
     */
    public String[] execUpdateQuery(String column, String whereColumn)
    {
        return new String[]{updatequery, column, whereColumn};
    }

    @Override
    protected void initQuery()
    {
        // Values follow column order, tablename then currentseqno, with the count as text to fit
        // the varchar columns.
        list.add("insert into " + table + " values('jeus_role_permission', '0')");
        list.add("insert into " + table + " values('jeus_resource_permission', '0')");
    }
}
