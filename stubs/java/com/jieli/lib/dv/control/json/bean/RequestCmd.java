package com.jieli.lib.dv.control.json.bean;

/**
 * Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control): a command that reads a value ("GET").
 */
public class RequestCmd extends CmdInfo {
}
