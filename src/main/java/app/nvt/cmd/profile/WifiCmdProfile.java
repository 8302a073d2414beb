package app.nvt.cmd.profile;

/**
 * Command table of the Wi-Fi app lines: the base table (BaseCmdProfile) unchanged.
 */
public class WifiCmdProfile extends BaseCmdProfile {
}
