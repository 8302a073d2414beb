/*
 * Holds one cloud issue type. compareTo makes a sort order by ascending id, regardless of the text
 * in des.
 */
package com.dalterex.app.core.modules.msger.model;

/**
 * A feedback issue type from the cloud: its id (the form's "type") and its text; ordered by id.
 */
public class IssueType implements Comparable<IssueType> {
    public long id;
    public String des;

    @Override
    public int compareTo(IssueType o) {
        return Long.compare(id, o.id);
    }
}
