package app.nvt.cmd.profile;

/**
 * Command table of the compact app lines: the base table (BaseCmdProfile) unchanged.
 */
public class CompactCmdProfile extends BaseCmdProfile {
}
