package app.nvt.cmd.profile;

/**
 * Command table of the vehicle app lines: the base table (BaseCmdProfile) unchanged.
 */
public class VehicleCmdProfile extends BaseCmdProfile {
}
