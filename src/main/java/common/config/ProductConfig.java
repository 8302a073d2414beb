package common.config;

/**
 * Product settings a detector may consult while it completes a camera's detection info. The
 * Jieli detection (CapabilityFactory.applyDeviceInfo) takes it but reads nothing from it, so it
 * carries no fields.
 */
public class ProductConfig {
}
