package app.nvt.cmd.profile;

/**
 * Command table of the rear-camera app lines: the base table (BaseCmdProfile) unchanged.
 */
public class RearCamCmdProfile extends BaseCmdProfile {
}
