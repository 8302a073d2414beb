/*
 * Mutable holder with public fields, filled by whatever decodes the reply.
 */
package com.dalterex.app.core.modules.msger.model;

import java.util.List;

/**
 * The cloud's answer to FEEDBACK_TYPES: {"code":0,"data":[issue type, ...]}.
 */
public class IssueTypeList {
    public int code;
    public List<IssueType> data;
}
