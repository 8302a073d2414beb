package app.nvt.cmd.profile;

/**
 * Command table of the GPS app lines: the base table (BaseCmdProfile) unchanged.
 */
public class GpsCmdProfile extends BaseCmdProfile {
}
