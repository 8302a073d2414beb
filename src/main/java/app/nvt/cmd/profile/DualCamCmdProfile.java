package app.nvt.cmd.profile;

/**
 * Command table of the dual-camera app lines: the base table (BaseCmdProfile) unchanged.
 */
public class DualCamCmdProfile extends BaseCmdProfile {
}
