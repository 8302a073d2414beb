package com.jieli.lib.dv.control.json.bean;

/**
 * Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control): a command that writes a value ("PUT").
 */
public class SettingCmd extends CmdInfo {
}
