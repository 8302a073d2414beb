package app.nvt.cmd.profile;

/**
 * Command table of the cloud app lines: the base table (BaseCmdProfile) unchanged.
 */
public class CloudCmdProfile extends BaseCmdProfile {
}
