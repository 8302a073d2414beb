package com.jieli.lib.dv.control.json.bean;

/**
 * Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control): a message from the camera, either the
 * answer to a command or a push, with the topic and parameters it carries.
 */
public class NotifyInfo extends CmdInfo {
}
